/*
 * JDBC session typed to SybaseProtocol; all behaviour comes from JdbcSession.
 */
package uyun.hawk.discovery.action.protocol.impl.sybase;

import uyun.hawk.discovery.action.protocol.impl.jdbc.JdbcSession;

public class SybaseSession extends JdbcSession<SybaseProtocol> {

    public SybaseSession(SybaseProtocol protocol) {
        super(protocol);
    }
}
