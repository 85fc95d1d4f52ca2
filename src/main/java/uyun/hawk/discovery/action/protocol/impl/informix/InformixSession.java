/*
 * Binds the generic JDBC session behaviour to InformixProtocol parameters without adding any
 * behaviour of its own.
 */
package uyun.hawk.discovery.action.protocol.impl.informix;

import uyun.hawk.discovery.action.protocol.impl.jdbc.JdbcSession;

/**
 * Informix JDBC会话.
 *
 */
public class InformixSession extends JdbcSession<InformixProtocol> {

    public InformixSession(InformixProtocol protocol) {
        super(protocol);
    }
}
