/*
 * Connects IPMI to the session layer: it reports IPMIProtocol's metadata and turns any Protocol
 * into an IPMISession.
 */
package uyun.hawk.discovery.action.protocol.impl.ipmi;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Session;
import uyun.hawk.discovery.action.protocol.spi.SessionFactory;

public class IPMISessionFactory implements SessionFactory {

    @Override
    public ProtocolMetadata getMetadata() {
        return IPMIProtocol.getMetadata();
    }

    @Override
    public Session createSession(Protocol protocol) {
        IPMIProtocol ipmiProtocol = null;
        // An IPMIProtocol is used as is; any other Protocol is copied into one, so the session can
        // use its typed getters.
        if (protocol instanceof IPMIProtocol) {
            ipmiProtocol = (IPMIProtocol) protocol;
        } else {
            ipmiProtocol = new IPMIProtocol(protocol);
        }

        return new IPMISession(ipmiProtocol);
    }
}
