/*
 * Session for SSH parameters whose doConnect and doDisconnect hooks are empty, leaving any
 * connection behaviour to AbstractSession.
 */
package uyun.hawk.discovery.action.protocol.impl.ssh;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.spi.AbstractSession;

public class SshSession extends AbstractSession<Protocol> {

    public SshSession(Protocol params) {
        super(params);
    }

    @Override
    protected void doConnect() {
    }

    @Override
    protected void doDisconnect() {
    }
}
