/*
 * Builds WMI sessions, reusing a WmiProtocol as is and copying any other Protocol into one, and
 * offers the WMI metadata only when the os.name property contains "win" in any case, returning
 * null elsewhere.
 */
package uyun.hawk.discovery.action.protocol.impl.wmi;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Session;
import uyun.hawk.discovery.action.protocol.spi.SessionFactory;

public class WmiSessionFactory implements SessionFactory {
	@Override
	public Session createSession(Protocol protocol) {
		WmiProtocol wmiProtocol = null;
		if (protocol instanceof WmiProtocol) {
			wmiProtocol = (WmiProtocol) protocol;
		} else {
			wmiProtocol = new WmiProtocol(protocol);
		}
		return new WmiSession(wmiProtocol);
	}

	@Override
	public ProtocolMetadata getMetadata() {
		if (System.getProperty("os.name").toLowerCase().contains("win")) {
			return WmiProtocol.PROTOCOL;
		} else {
			return null;
		}
	}

}
