/*
 * Builds libvirt sessions and reports LibvirtProtocol.PROTOCOL as their metadata. Every argument,
 * even one that is already a LibvirtProtocol, goes through the LibvirtProtocol(Protocol)
 * constructor.
 */
package uyun.hawk.discovery.action.protocol.impl.libvirt;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Session;
import uyun.hawk.discovery.action.protocol.spi.SessionFactory;

public class LibvirtSessionFactory implements SessionFactory {
	public ProtocolMetadata getMetadata() {
		return LibvirtProtocol.PROTOCOL;
	}

	public Session createSession(Protocol protocol) {
		return new LibvirtSession(new LibvirtProtocol(protocol));
	}
}
