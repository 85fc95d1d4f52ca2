/*
 * Builds Tomcat sessions from any Protocol and exposes TomcatProtocol.PROTOCOL as its metadata.
 */
package uyun.hawk.discovery.action.protocol.impl.tomcat;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Session;
import uyun.hawk.discovery.action.protocol.spi.SessionFactory;

public class TomcatSessionFactory implements SessionFactory {

    @Override
    public Session createSession(Protocol protocol) {
        TomcatProtocol tomcatProtocol;
        // Reuses an existing TomcatProtocol. Any other Protocol is copied through the copy
        // constructor, so TomcatSession always gets the typed getters it uses for URLs and
        // credentials.
        if (protocol instanceof TomcatProtocol) {
            tomcatProtocol = (TomcatProtocol) protocol;
        } else {
            tomcatProtocol = new TomcatProtocol(protocol);
        }

        return new TomcatSession(tomcatProtocol);
    }

    @Override
    public ProtocolMetadata getMetadata() {
        return TomcatProtocol.PROTOCOL;
    }
}
