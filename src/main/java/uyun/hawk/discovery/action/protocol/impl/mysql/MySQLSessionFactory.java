/*
 * Registers MySQL with the session framework. getMetadata returns MySQLProtocol.PROTOCOL, and
 * createSession returns a MySQLSession, so the URL, driver and credentials come from
 * MySQLProtocol's getters.
 */
package uyun.hawk.discovery.action.protocol.impl.mysql;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Session;
import uyun.hawk.discovery.action.protocol.spi.SessionFactory;

public class MySQLSessionFactory implements SessionFactory {

    @Override
    public Session createSession(Protocol protocol) {
        // A MySQLProtocol is reused and any other Protocol is copied into one.
        MySQLProtocol mySQLProtocol;
        if (protocol instanceof MySQLProtocol) {
            mySQLProtocol = (MySQLProtocol) protocol;
        } else {
            mySQLProtocol = new MySQLProtocol(protocol);
        }
        return new MySQLSession(mySQLProtocol);
    }

    @Override
    public ProtocolMetadata getMetadata() {
        // This is the same static metadata object on every call, built once in MySQLProtocol's
        // static block.
        return MySQLProtocol.PROTOCOL;
    }
}
