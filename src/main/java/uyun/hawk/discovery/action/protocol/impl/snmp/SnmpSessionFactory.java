/*
 * Creates an SnmpSession for any Protocol: an SnmpProtocol is passed through as is, any other
 * protocol is wrapped in a new SnmpProtocol first. The factory's metadata is the
 * SnmpProtocol.PROTOCOL constant.
 */
package uyun.hawk.discovery.action.protocol.impl.snmp;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Session;
import uyun.hawk.discovery.action.protocol.spi.SessionFactory;

public class SnmpSessionFactory implements SessionFactory {

	@Override
	public Session createSession(Protocol protocol) {
		SnmpProtocol snmpProtocol;
		if (protocol instanceof SnmpProtocol) {
			snmpProtocol = (SnmpProtocol) protocol;
		} else {
			snmpProtocol = new SnmpProtocol(protocol);
		}
		return new SnmpSession(snmpProtocol);
	}

	@Override
	public ProtocolMetadata getMetadata() {
		return SnmpProtocol.PROTOCOL;
	}
}
