/*
 * Builds WebSphere sessions: createSession uses the given protocol directly when it is already a
 * WebSphereProtocol and otherwise wraps it with the copy constructor, and getMetadata exposes the
 * static WebSphere protocol description.
 */
package uyun.hawk.discovery.action.protocol.impl.websphere;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Session;
import uyun.hawk.discovery.action.protocol.spi.SessionFactory;

public class WebSphereSessionFactory implements SessionFactory {
	@Override
	public Session createSession(Protocol protocol) {
		WebSphereProtocol webSphereProtocol = null;
		if (protocol instanceof WebSphereProtocol) {
			webSphereProtocol = (WebSphereProtocol) protocol;
		} else {
			webSphereProtocol = new WebSphereProtocol(protocol);
		}
		return new WebSphereSession(webSphereProtocol);
	}

	@Override
	public ProtocolMetadata getMetadata() {
		return WebSphereProtocol.PROTOCOL;
	}
}
