/*
 * Binds MySQLProtocol to JdbcSession. This class adds only a constructor and overrides nothing.
 */
package uyun.hawk.discovery.action.protocol.impl.mysql;

import uyun.hawk.discovery.action.protocol.impl.jdbc.JdbcSession;

public class MySQLSession extends JdbcSession<MySQLProtocol> {

    public MySQLSession(MySQLProtocol protocol) {
        super(protocol);
    }
}
