/*
 * Creates Apache sessions and copies a generic Protocol into an ApacheProtocol when needed, so the
 * session has typed IP and port getters. It also exposes the Apache metadata that matches
 * protocols to this factory.
 */
package uyun.hawk.discovery.action.protocol.impl.apache;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Session;
import uyun.hawk.discovery.action.protocol.spi.SessionFactory;

public class ApacheSessionFactory implements SessionFactory {

	@Override
	public Session createSession(final Protocol protocol) {
		ApacheProtocol apacheProtocol;
		if (protocol instanceof ApacheProtocol) {
			apacheProtocol = (ApacheProtocol) protocol;
		} else {
			apacheProtocol = new ApacheProtocol(protocol);
		}
		return new ApacheSession(apacheProtocol);
	}

	@Override
	public ProtocolMetadata getMetadata() {
		return ApacheProtocol.PROTOCOL;
	}

}
