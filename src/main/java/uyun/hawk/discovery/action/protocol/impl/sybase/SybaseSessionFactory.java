/*
 * Builds Sybase sessions from any Protocol and exposes SybaseProtocol.PROTOCOL as its metadata.
 */
package uyun.hawk.discovery.action.protocol.impl.sybase;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Session;
import uyun.hawk.discovery.action.protocol.spi.SessionFactory;

public class SybaseSessionFactory implements SessionFactory {

    @Override
    public Session createSession(Protocol protocol) {
        SybaseProtocol sybaseProtocol;
        // Reuses an existing SybaseProtocol directly. Any other Protocol is copied through the
        // copy constructor, so the session always receives Sybase-typed getters.
        if (protocol instanceof SybaseProtocol) {
            sybaseProtocol = (SybaseProtocol) protocol;
        } else {
            sybaseProtocol = new SybaseProtocol(protocol);
        }

        return new SybaseSession(sybaseProtocol);
    }

    @Override
    public ProtocolMetadata getMetadata() {
        return SybaseProtocol.PROTOCOL;
    }
}
