/*
 * Pairs the SSH metadata with SshSession. Any Protocol passed in is wrapped as it is, without
 * conversion to SshProtocol, and getMetadata returns the shared static SshProtocol.PROTOCOL.
 */
package uyun.hawk.discovery.action.protocol.impl.ssh;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Session;
import uyun.hawk.discovery.action.protocol.spi.SessionFactory;

public class SshSessionFactory implements SessionFactory {

    @Override
    public Session createSession(Protocol protocol) {
        return new SshSession(protocol);
    }

    @Override
    public ProtocolMetadata getMetadata() {
        return SshProtocol.PROTOCOL;
    }
}
