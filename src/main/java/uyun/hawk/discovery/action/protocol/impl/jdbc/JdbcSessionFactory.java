/*
 * Builds JDBC sessions and reports JdbcProtocol.PROTOCOL as their metadata. A JdbcProtocol
 * argument is used as it is, and any other Protocol is first passed to the JdbcProtocol(Protocol)
 * constructor.
 */
package uyun.hawk.discovery.action.protocol.impl.jdbc;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Session;
import uyun.hawk.discovery.action.protocol.spi.SessionFactory;

public class JdbcSessionFactory implements SessionFactory {
	public Session createSession(Protocol protocol) {
		JdbcProtocol jdbcProtocol;
		if (protocol instanceof JdbcProtocol)
			jdbcProtocol = (JdbcProtocol) protocol;
		else
			jdbcProtocol = new JdbcProtocol(protocol);
		return new JdbcSession<JdbcProtocol>(jdbcProtocol);
	}

	public ProtocolMetadata getMetadata() {
		return JdbcProtocol.PROTOCOL;
	}
}
