/*
 * Session for Dell protocols that holds only its parameters; connecting and disconnecting do
 * nothing, so there is no connection state to manage.
 */
package uyun.hawk.discovery.action.protocol.impl.dell;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.spi.AbstractSession;

public class DellSession extends AbstractSession<Protocol> {

    public DellSession(Protocol params) {
        super(params);
    }

    @Override
    protected void doConnect() {
    }

    @Override
    protected void doDisconnect() {
    }
}
