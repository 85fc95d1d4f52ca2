package uyun.hawk.discovery.action.protocol.impl.mongodb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import uyun.hawk.discovery.action.protocol.api.Protocol;

/** Job 23: MongoDBSession against mongo-java-server started here. */
class MongoDBSessionTest {
    static final String HOST = System.getProperty("mongodb.host", "127.0.0.1");

    static MongoDBSession session(int port) {
        Protocol protocol = new Protocol();
        protocol.setField("ip", HOST);
        protocol.setField("port", port);
        protocol.setField("db", "hawk");
        protocol.setField("user", "");
        protocol.setField("password", "");
        protocol.setField("timeout", "10000");
        return (MongoDBSession) new MongoDBSessionFactory().createSession(protocol);
    }

    @Test
    void runsCommands() {
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind(HOST, 0);
        try {
            MongoDBSession session = session(server.getLocalAddress().getPort());
            assertNull(session.runCommand("ping", 1));
            session.connect();
            try {
                assertEquals(1.0, ((Number) session.runCommand("ping", 1).get("ok")).doubleValue());
                assertEquals("hawk", session.runCommand("dbStats", 1).get("db"));
            } finally {
                session.disconnect();
            }
        } finally {
            server.shutdownNow();
        }
    }

    @Test
    void connectWithoutServerFails() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        MongoDBSession session = session(port);
        assertThrows(UnsupportedOperationException.class, session::connect);
    }
}
