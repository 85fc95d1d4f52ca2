/*
 * Creates WebLogic sessions, rewrapping any generic Protocol as a WebLogicProtocol so the session
 * receives typed getters, and publishes the WebLogic field metadata.
 */
package uyun.hawk.discovery.action.protocol.impl.weblogic;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Session;
import uyun.hawk.discovery.action.protocol.spi.SessionFactory;

public class WebLogicSessionFactory implements SessionFactory {

	@Override
	public Session createSession(Protocol protocol) {
		WebLogicProtocol webLogicProtocol;
		// An existing WebLogicProtocol is reused, and anything else is copied into one.
		if (protocol instanceof WebLogicProtocol) {
			webLogicProtocol = (WebLogicProtocol) protocol;
		} else {
			webLogicProtocol = new WebLogicProtocol(protocol);
		}
		return new WebLogicSession(webLogicProtocol);
	}
	
	@Override
	public ProtocolMetadata getMetadata() {
		// Returns the same metadata object the protocol class builds statically, so both report
		// identical fields.
		return WebLogicProtocol.PROTOCOL;
	}
	
}
