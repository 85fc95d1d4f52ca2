/*
 * Binds the generic JDBC session to PostgreSQLProtocol; all connection behaviour is inherited.
 */
package uyun.hawk.discovery.action.protocol.impl.postgresql;

import uyun.hawk.discovery.action.protocol.impl.jdbc.JdbcSession;

public class PostgreSQLSession extends JdbcSession<PostgreSQLProtocol> {

    public PostgreSQLSession(PostgreSQLProtocol protocol) {
        super(protocol);
    }
}
