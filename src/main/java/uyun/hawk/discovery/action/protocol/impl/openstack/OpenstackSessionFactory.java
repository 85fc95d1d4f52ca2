/*
 * Builds OpenstackSession instances for the session framework. A protocol that is already an
 * OpenstackProtocol is used directly; any other Protocol is first copied into one so the session's
 * typed getters can read it. getMetadata exposes the static Openstack schema.
 */
package uyun.hawk.discovery.action.protocol.impl.openstack;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Session;
import uyun.hawk.discovery.action.protocol.spi.SessionFactory;

public class OpenstackSessionFactory implements SessionFactory {
	@Override
	public Session createSession(Protocol protocol) {
		OpenstackProtocol openStackProtocol;

		if (protocol instanceof OpenstackProtocol) {
			openStackProtocol = (OpenstackProtocol) protocol;
		} else {
			openStackProtocol = new OpenstackProtocol(protocol);
		}

		return new OpenstackSession(openStackProtocol);
	}

	@Override
	public ProtocolMetadata getMetadata() {
		return OpenstackProtocol.PROTOCOL;
	}
}
