/*
 * Creates InformixSession objects from generic Protocol instances and reports the Informix
 * metadata this factory serves.
 */
package uyun.hawk.discovery.action.protocol.impl.informix;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Session;
import uyun.hawk.discovery.action.protocol.spi.SessionFactory;

public class InformixSessionFactory implements SessionFactory {

    @Override
    public Session createSession(Protocol protocol) {
        InformixProtocol informixProtocol;
        // An InformixProtocol is used directly. Other protocols are copied into one so the
        // Informix getters and URL rules apply to their fields.
        if (protocol instanceof InformixProtocol) {
            informixProtocol = (InformixProtocol) protocol;
        } else {
            informixProtocol = new InformixProtocol(protocol);
        }
        return new InformixSession(informixProtocol);
    }

    @Override
    public ProtocolMetadata getMetadata() {
        return InformixProtocol.PROTOCOL;
    }
}
