/*
 * Registers MongoDB with the session framework. getMetadata returns MongoDBProtocol.PROTOCOL, and
 * createSession builds a MongoDBSession from either an existing MongoDBProtocol or a copy of any
 * other Protocol.
 */
package uyun.hawk.discovery.action.protocol.impl.mongodb;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Session;
import uyun.hawk.discovery.action.protocol.spi.SessionFactory;

public class MongoDBSessionFactory implements SessionFactory {
    @Override
    public ProtocolMetadata getMetadata() {
        return MongoDBProtocol.PROTOCOL;
    }

    @Override
    public Session createSession(Protocol protocol) {
        MongoDBProtocol mongoDBProtocol;
        // A MongoDBProtocol is used as it is. Any other Protocol is wrapped through the copy
        // constructor.
        if (protocol instanceof MongoDBProtocol) {
            mongoDBProtocol = (MongoDBProtocol) protocol;
        } else {
            mongoDBProtocol = new MongoDBProtocol(protocol);
        }
        return new MongoDBSession(mongoDBProtocol);
    }
}
