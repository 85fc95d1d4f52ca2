/*
 * Produces VMware sessions for the discovery framework and exposes the VMware field metadata.
 */
package uyun.hawk.discovery.action.protocol.impl.vmware;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Session;
import uyun.hawk.discovery.action.protocol.spi.SessionFactory;

public class VMwareSessionFactory implements SessionFactory {

	@Override
	public Session createSession(Protocol protocol) {
		VMwareProtocol vmwareProtocol;
		// A VMwareProtocol is passed through as is, and any other Protocol is rewrapped through
		// the copy constructor so the session gets the typed getters.
		if (protocol instanceof VMwareProtocol) {
			vmwareProtocol = (VMwareProtocol) protocol;
		} else {
			vmwareProtocol = new VMwareProtocol(protocol);
		}
		return new VMwareSession(vmwareProtocol);
	}

	@Override
	public ProtocolMetadata getMetadata() {
		return VMwareProtocol.PROTOCOL_META;
	}
}
