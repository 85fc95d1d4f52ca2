/*
 * Creates PostgreSQL sessions and exposes the shared PostgreSQL metadata.
 */
package uyun.hawk.discovery.action.protocol.impl.postgresql;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Session;
import uyun.hawk.discovery.action.protocol.spi.SessionFactory;

public class PostgreSQLSessionFactory implements SessionFactory {
    @Override
    public Session createSession(Protocol protocol) {
        PostgreSQLProtocol postgreSQLProtocol;
        // An existing PostgreSQLProtocol is reused as is. Any other Protocol is wrapped through
        // the copy constructor, so the session gets the typed getters over the same fields.
        if (protocol instanceof PostgreSQLProtocol) {
            postgreSQLProtocol = (PostgreSQLProtocol) protocol;
        } else {
            postgreSQLProtocol = new PostgreSQLProtocol(protocol);
        }
        return new PostgreSQLSession(postgreSQLProtocol);
    }

    @Override
    public ProtocolMetadata getMetadata() {
        return PostgreSQLProtocol.PROTOCOL;
    }
}
