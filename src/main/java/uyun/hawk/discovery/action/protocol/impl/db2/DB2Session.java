/*
 * Runs DB2 connections through the generic JdbcSession behaviour and adds nothing of its own.
 */
package uyun.hawk.discovery.action.protocol.impl.db2;

import uyun.hawk.discovery.action.protocol.impl.jdbc.JdbcSession;

public class DB2Session extends JdbcSession<DB2Protocol>{

    public DB2Session(DB2Protocol protocol) {
        super(protocol);
    }

}
