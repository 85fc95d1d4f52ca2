/*
 * Creates a CcliSession for any Protocol and reports CcliProtocol.PROTOCOL as its metadata. A
 * CcliProtocol is reused as is, and any other settings are copied into a new one.
 */
package uyun.hawk.discovery.action.protocol.impl.ccli;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Session;
import uyun.hawk.discovery.action.protocol.spi.SessionFactory;

public class CcliSessionFactory implements SessionFactory {
    @Override
    public Session createSession(Protocol protocol) {
        CcliProtocol ccliProtocol;
        if (protocol instanceof CcliProtocol)
            ccliProtocol = (CcliProtocol) protocol;
        else
            ccliProtocol = new CcliProtocol(protocol);
        return new CcliSession(ccliProtocol);
    }

    @Override
    public ProtocolMetadata getMetadata() {
        return CcliProtocol.PROTOCOL;
    }
}
