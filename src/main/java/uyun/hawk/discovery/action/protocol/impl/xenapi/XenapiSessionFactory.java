/*
 * Builds XenapiSession instances from any Protocol. A XenapiProtocol is used as is; any other
 * Protocol is copied into a new one. The factory reports XenapiProtocol.PROTOCOL_META as its
 * metadata.
 */
package uyun.hawk.discovery.action.protocol.impl.xenapi;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Session;
import uyun.hawk.discovery.action.protocol.spi.SessionFactory;

public class XenapiSessionFactory implements SessionFactory {
    @Override
    public Session createSession(Protocol protocol) {
        XenapiProtocol xenapiProtocol;
        if (protocol instanceof XenapiProtocol) {
            xenapiProtocol = (XenapiProtocol) protocol;
        } else {
            // The copy constructor carries over the generic protocol's fields, and the getters
            // apply their defaults to any field that is absent.
            xenapiProtocol = new XenapiProtocol(protocol);
        }
        return new XenapiSession(xenapiProtocol);
    }

    @Override
    public ProtocolMetadata getMetadata() {
        return XenapiProtocol.PROTOCOL_META;
    }
}
