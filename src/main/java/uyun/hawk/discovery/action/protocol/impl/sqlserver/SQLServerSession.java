/*
 * Ties the generic JDBC session to SQLServerProtocol settings and adds no behaviour of its own.
 */
package uyun.hawk.discovery.action.protocol.impl.sqlserver;

import uyun.hawk.discovery.action.protocol.impl.jdbc.JdbcSession;

public class SQLServerSession extends JdbcSession<SQLServerProtocol> {
    
    public SQLServerSession(SQLServerProtocol protocol) {
        super(protocol);
    }
}
