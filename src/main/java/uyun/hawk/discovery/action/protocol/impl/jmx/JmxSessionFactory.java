/*
 * Builds JMX sessions and reports JmxProtocol.PROTOCOL as their metadata. A JmxProtocol argument
 * is reused directly, and any other Protocol is wrapped with the JmxProtocol(Protocol)
 * constructor.
 */
package uyun.hawk.discovery.action.protocol.impl.jmx;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Session;
import uyun.hawk.discovery.action.protocol.spi.SessionFactory;

public class JmxSessionFactory implements SessionFactory {
	public Session createSession(Protocol protocol) {
		JmxProtocol jmxProtocol;
		if (protocol instanceof JmxProtocol)
			jmxProtocol = (JmxProtocol) protocol;
		else
			jmxProtocol = new JmxProtocol(protocol);
		return new JmxSession(jmxProtocol);
	}

	public ProtocolMetadata getMetadata() {
		return JmxProtocol.PROTOCOL;
	}
}
