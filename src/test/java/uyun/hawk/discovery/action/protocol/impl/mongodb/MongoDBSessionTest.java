/*
 * Tests the MongoDB session against an in-memory MongoDB server that the test binds to an
 * ephemeral port and seeds through the plain driver. The factory builds the session from Protocol
 * fields. runCommand returns null before connect, and after connect it answers ping, dbStats and
 * count. A thread snapshot taken before the session exists lets the test check that commands leave
 * no new non-daemon threads behind. A port freed right away checks that connect fails when nothing
 * listens there.
 */
package uyun.hawk.discovery.action.protocol.impl.mongodb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.ServerSocket;
import java.util.List;
import java.util.Set;

import org.bson.Document;

import org.junit.jupiter.api.Test;

import com.mongodb.MongoClient;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import uyun.hawk.discovery.action.protocol.api.Protocol;

/** Job 23: MongoDBSession against mongo-java-server started here. */
class MongoDBSessionTest {
    /**
     * Read from the mongodb.host system property; the in-memory server binds to the same address,
     * so both sides agree.
     */
    static final String HOST = System.getProperty("mongodb.host", "127.0.0.1");

    static MongoDBSession session(int port) {
        Protocol protocol = new Protocol();
        protocol.setField("ip", HOST);
        protocol.setField("port", port);
        protocol.setField("db", "hawk");
        // User and password stay empty because the server started here is given no users.
        protocol.setField("user", "");
        protocol.setField("password", "");
        protocol.setField("timeout", "10000");
        return (MongoDBSession) new MongoDBSessionFactory().createSession(protocol);
    }

    @Test
    void runsCommands() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        // Port 0 lets the operating system choose a free port; getLocalAddress below reads back
        // which one was taken.
        server.bind(HOST, 0);
        try {
            int port = server.getLocalAddress().getPort();
            try (MongoClient client = new MongoClient(HOST, port)) {
                client.getDatabase("hawk").getCollection("hosts").insertMany(
                        List.of(new Document("ip", "10.0.0.1"), new Document("ip", "10.0.0.2"), new Document("ip", "10.0.0.3")));
            }
            // Taken after the seeding client is closed and before the session exists, so any
            // thread missing from this set later was started by the session or the server.
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            MongoDBSession session = session(port);
            // Before connect, runCommand returns null instead of throwing.
            assertNull(session.runCommand("ping", 1));
            session.connect();
            try {
                assertEquals(1.0, ((Number) session.runCommand("ping", 1).get("ok")).doubleValue());
                assertEquals("hawk", session.runCommand("dbStats", 1).get("db"));
                // count on hosts must report n = 3, the three documents inserted above.
                assertEquals(3, ((Number) session.runCommand("count", "hosts").get("n")).intValue());
                // each command's thread ends with it: apart from the server's workers, no new thread that keeps
                // the JVM alive is left behind
                long deadline = System.currentTimeMillis() + 200;
                List<Thread> left;
                // Polls every 10 ms for up to 200 ms, since a finished command's thread may need a
                // moment to exit; threads named mongo-server belong to the in-memory server and
                // are ignored.
                do {
                    Thread.sleep(10);
                    left = Thread.getAllStackTraces().keySet().stream().filter(t -> !t.isDaemon() && !before.contains(t)
                            && !t.getName().startsWith("mongo-server")).toList();
                } while (!left.isEmpty() && System.currentTimeMillis() < deadline);
                assertEquals(List.of(), left);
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
        // Binding port 0 and closing the socket at once gives a port that is very likely unused,
        // so connect meets no server there.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        MongoDBSession session = session(port);
        // connect reports the refused connection as UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, session::connect);
    }
}
