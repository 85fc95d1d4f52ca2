package uyun.hawk.discovery.action.protocol.impl.vmware;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Session;
import uyun.hawk.discovery.action.protocol.spi.SessionFactory;

public class VMwareSessionFactory implements SessionFactory {

	@Override
	public Session createSession(Protocol protocol) {
		VMwareProtocol smisProtocol;
		if (protocol instanceof VMwareProtocol) {
			smisProtocol = (VMwareProtocol) protocol;
		} else {
			smisProtocol = new VMwareProtocol(protocol);
		}
		return new VMwareSession(smisProtocol);
	}

	@Override
	public ProtocolMetadata getMetadata() {
		return VMwareProtocol.PROTOCOL_META;
	}
}
