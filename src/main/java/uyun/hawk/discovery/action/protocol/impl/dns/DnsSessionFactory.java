/*
 * Creates DnsSession instances and publishes DnsProtocol.PROTOCOL as the metadata for code "dns".
 */
package uyun.hawk.discovery.action.protocol.impl.dns;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Session;
import uyun.hawk.discovery.action.protocol.spi.SessionFactory;

public class DnsSessionFactory implements SessionFactory {

    @Override
    public Session createSession(Protocol protocol) {
        DnsProtocol dnsProtocol;
        // A DnsProtocol is reused; anything else is copied into one, so the session can read ip,
        // port and timeout.
        if (protocol instanceof DnsProtocol) {
            dnsProtocol = (DnsProtocol) protocol;
        } else {
            dnsProtocol = new DnsProtocol(protocol);
        }
        return new DnsSession(dnsProtocol);
    }

    @Override
    public ProtocolMetadata getMetadata() {
        return DnsProtocol.PROTOCOL;
    }
}
