/*
 * Builds OracleSession instances. An OracleProtocol is used as is, and any other Protocol is
 * copied into one, so getUrl and getDriver apply the Oracle rules; getMetadata exposes the Oracle
 * schema.
 */
package uyun.hawk.discovery.action.protocol.impl.oracle;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Session;
import uyun.hawk.discovery.action.protocol.spi.SessionFactory;

public class OracleSessionFactory implements SessionFactory {
	@Override
	public Session createSession(Protocol protocol) {
		OracleProtocol oracleProtocol;

		if (protocol instanceof OracleProtocol) {
			oracleProtocol = (OracleProtocol) protocol;
		} else {
			oracleProtocol = new OracleProtocol(protocol);
		}

		return new OracleSession(oracleProtocol);
	}

	@Override
	public ProtocolMetadata getMetadata() {
		return OracleProtocol.PROTOCOL;
	}
}
