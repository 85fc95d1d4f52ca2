/*
 * Builds SMI-S sessions for the session framework and reports the shared SMI-S metadata.
 */
package uyun.hawk.discovery.action.protocol.impl.smis;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Session;
import uyun.hawk.discovery.action.protocol.spi.SessionFactory;

public class SmisSessionFactory implements SessionFactory {

	@Override
	public Session createSession(Protocol protocol) {
		SmisProtocol smisProtocol = null;
		if (protocol instanceof SmisProtocol) {
			smisProtocol = (SmisProtocol) protocol;
		} else {
			smisProtocol = new SmisProtocol(protocol);
		}
		return new SmisSession(smisProtocol);
	}

	@Override
	public ProtocolMetadata getMetadata() {
		return SmisProtocol.PROTOCOL_META;
	}
}
