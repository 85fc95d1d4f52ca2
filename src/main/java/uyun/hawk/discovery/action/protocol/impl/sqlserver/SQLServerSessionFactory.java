/*
 * Builds SQL Server sessions. A protocol that is already a SQLServerProtocol is used as is, and
 * any other is wrapped through the copy constructor, so the session always receives a
 * SQLServerProtocol. getMetadata returns the shared static PROTOCOL descriptor.
 */
package uyun.hawk.discovery.action.protocol.impl.sqlserver;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Session;
import uyun.hawk.discovery.action.protocol.spi.SessionFactory;

public class SQLServerSessionFactory implements SessionFactory {

    @Override
    public Session createSession(Protocol protocol) {
        SQLServerProtocol sqlServerProtocol;
        if (protocol instanceof SQLServerProtocol) {
            sqlServerProtocol = (SQLServerProtocol)protocol;
        } else {
            sqlServerProtocol = new SQLServerProtocol(protocol);
        }
        return new SQLServerSession(sqlServerProtocol);
    }

    @Override
    public ProtocolMetadata getMetadata() {
        return SQLServerProtocol.PROTOCOL;
    }

}
