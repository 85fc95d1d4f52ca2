/*
 * Creates DB2Session instances and publishes DB2Protocol.PROTOCOL as the metadata for code "db2".
 */
package uyun.hawk.discovery.action.protocol.impl.db2;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Session;
import uyun.hawk.discovery.action.protocol.spi.SessionFactory;

public class DB2SessionFactory implements SessionFactory{

    @Override
    public Session createSession(Protocol protocol) {
        DB2Protocol db2Protocol;
        // A DB2Protocol is reused as is; any other Protocol is copied into one, so the session
        // gets DB2 getters such as getDb.
        if (protocol instanceof DB2Protocol ){
            db2Protocol = (DB2Protocol) protocol;
        }
        else {
            db2Protocol = new DB2Protocol(protocol);
        }
        return new DB2Session(db2Protocol);
    }

    @Override
    public ProtocolMetadata getMetadata() {
        return DB2Protocol.PROTOCOL;
    }

}
