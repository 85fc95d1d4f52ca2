/*
 * Creates DellSession instances and publishes DellProtocol.PROTOCOL as the metadata for code
 * "dell".
 */
package uyun.hawk.discovery.action.protocol.impl.dell;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Session;
import uyun.hawk.discovery.action.protocol.spi.SessionFactory;

public class DellSessionFactory implements SessionFactory {
    @Override
    public ProtocolMetadata getMetadata() {
        return DellProtocol.PROTOCOL;
    }

    @Override
    public Session createSession(Protocol protocol) {
        DellProtocol dellProtocol;
        // A DellProtocol is passed through; any other Protocol is copied into a new DellProtocol
        // so its Dell-specific getters work.
        if (protocol instanceof DellProtocol) {
            dellProtocol = (DellProtocol) protocol;
        } else {
            dellProtocol = new DellProtocol(protocol);
        }
        return new DellSession(dellProtocol);
    }
}
