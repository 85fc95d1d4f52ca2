/*
 * Creates ActiveMQ sessions and exposes the ActiveMQ metadata, so that protocols described by that
 * metadata can be paired with this factory.
 */
package uyun.hawk.discovery.action.protocol.impl.activemq;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Session;
import uyun.hawk.discovery.action.protocol.spi.SessionFactory;

public class ActiveMQSessionFactory implements SessionFactory {

	@Override
	public Session createSession(final Protocol protocol) {
		ActiveMQProtocol activeMQProtocol;
		// A generic Protocol is copied into an ActiveMQProtocol so that the session gets the typed
		// getters.
		if (protocol instanceof ActiveMQProtocol) {
			activeMQProtocol = (ActiveMQProtocol) protocol;
		} else {
			activeMQProtocol = new ActiveMQProtocol(protocol);
		}
		return new ActiveMQSession(activeMQProtocol);
	}

	@Override
	public ProtocolMetadata getMetadata() {
		return ActiveMQProtocol.PROTOCOL;
	}

}
