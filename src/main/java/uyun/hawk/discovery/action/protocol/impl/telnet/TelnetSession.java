/*
 * Session for Telnet parameters whose doConnect and doDisconnect hooks are empty, leaving any
 * connection behaviour to AbstractSession.
 */
package uyun.hawk.discovery.action.protocol.impl.telnet;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.spi.AbstractSession;

public class TelnetSession extends AbstractSession<Protocol> {

    public TelnetSession(Protocol params) {
        super(params);
    }

    @Override
    protected void doConnect() {
    }

    @Override
    protected void doDisconnect() {
    }
}
