/*
 * Pairs the Telnet metadata with TelnetSession. The incoming Protocol is wrapped unchanged,
 * without conversion to TelnetProtocol, and getMetadata returns the static
 * TelnetProtocol.PROTOCOL.
 */
package uyun.hawk.discovery.action.protocol.impl.telnet;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Session;
import uyun.hawk.discovery.action.protocol.spi.SessionFactory;

public class TelnetSessionFactory implements SessionFactory {

    @Override
    public Session createSession(Protocol protocol) {
        return new TelnetSession(protocol);
    }

    @Override
    public ProtocolMetadata getMetadata() {
        return TelnetProtocol.PROTOCOL;
    }
}
