/*
 * Turns a generic Protocol into an HttpSession and exposes the http metadata this factory serves.
 */
package uyun.hawk.discovery.action.protocol.impl.http;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Session;
import uyun.hawk.discovery.action.protocol.spi.SessionFactory;

public class HttpSessionFactory implements SessionFactory {

    @Override
    public Session createSession(Protocol protocol) {
        HttpProtocol httpProtocol;
        // Reuses an HttpProtocol as-is. Any other Protocol is wrapped through the copy constructor
        // so its fields are read through the http getters.
        if (protocol instanceof HttpProtocol) {
            httpProtocol = (HttpProtocol) protocol;
        } else {
            httpProtocol = new HttpProtocol(protocol);
        }
        return new HttpSession(httpProtocol);
    }

    @Override
    public ProtocolMetadata getMetadata() {
        return HttpProtocol.PROTOCOL;
    }
}
