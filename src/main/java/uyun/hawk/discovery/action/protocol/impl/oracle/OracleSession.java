/*
 * Binds JdbcSession to OracleProtocol; all connection and query behaviour is inherited.
 */
package uyun.hawk.discovery.action.protocol.impl.oracle;

import uyun.hawk.discovery.action.protocol.impl.jdbc.JdbcSession;

public class OracleSession extends JdbcSession<OracleProtocol> {
	public OracleSession(OracleProtocol protocol) {
		super(protocol);
	}
}
