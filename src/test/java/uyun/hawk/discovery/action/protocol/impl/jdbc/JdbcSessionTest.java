/*
 * Runs one parameterized query test across nine JDBC session setups, each built from a factory and
 * a Protocol filled from name/value pairs. Every setup runs the same derived-table queries through
 * query, queryForObject and queryForValue, each with a bound parameter. The other tests check that
 * connect throws and leaves the session disconnected on bad credentials or a closed port. They
 * also check that a stored url beats the database field, while an empty url is rebuilt from the
 * fields.
 */
package uyun.hawk.discovery.action.protocol.impl.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.impl.db2.DB2SessionFactory;
import uyun.hawk.discovery.action.protocol.impl.informix.InformixSessionFactory;
import uyun.hawk.discovery.action.protocol.impl.jdbc.entity.Table;
import uyun.hawk.discovery.action.protocol.impl.mysql.MySQLSessionFactory;
import uyun.hawk.discovery.action.protocol.impl.oracle.OracleSessionFactory;
import uyun.hawk.discovery.action.protocol.impl.postgresql.PostgreSQLSessionFactory;
import uyun.hawk.discovery.action.protocol.impl.sqlserver.SQLServerSessionFactory;
import uyun.hawk.discovery.action.protocol.impl.sybase.SybaseSessionFactory;
import uyun.hawk.discovery.action.protocol.spi.SessionFactory;

/** Jobs 2-9: MariaDB and PostgreSQL of the machine, the other vendors through the stand-in drivers in stubs/. */
class JdbcSessionTest {
    static final String HOST = System.getProperty("db.host", "127.0.0.1");
    /**
     * NUMBERS is a derived table of 1, 2 and 3 with one placeholder. With N > 1 it leaves rows 2
     * and 3, with N > 2 one row, and with N > 3 none.
     */
    static final String NUMBERS = "(SELECT 1 AS N UNION ALL SELECT 2 UNION ALL SELECT 3) T WHERE N > ?";

    @BeforeAll
    static void standInAccounts() {
        // Sets the user:password pair the other vendors' drivers accept, matching the
        // monitor/secret used in jobs. It must be in place before any connect.
        System.setProperty("stubs.jdbc.users", "monitor:secret");
    }

    static Stream<Arguments> jobs() {
        return Stream.of(
                job("jdbc", new JdbcSessionFactory(), "driver", "com.mysql.cj.jdbc.Driver",
                        "url", "jdbc:mysql://" + HOST + ":3306/test", "user", "root", "password", ""),
                job("mysql", new MySQLSessionFactory(), "ip", HOST, "port", 3306, "db", "test", "user", "root", "password", ""),
                job("postgresql", new PostgreSQLSessionFactory(), "ip", HOST, "database", "test", "username", "postgres", "password", ""),
                job("oracle serviceName", new OracleSessionFactory(), "ip", HOST, "sid", "orcl.hawk.test", "username", "monitor",
                        "password", "secret", "connectType", "serviceName"),
                job("oracle SID", new OracleSessionFactory(), "ip", HOST, "sid", "ORCL", "username", "monitor",
                        "password", "secret", "connectType", "SID"),
                job("sqlserver", new SQLServerSessionFactory(), "ip", HOST, "db", "master", "user", "monitor", "password", "secret"),
                job("db2", new DB2SessionFactory(), "ip", HOST, "db", "SAMPLE", "user", "monitor", "password", "secret"),
                job("informix", new InformixSessionFactory(), "ip", HOST, "server", "ol_informix", "user", "monitor", "password", "secret"),
                job("sybase", new SybaseSessionFactory(), "ip", HOST, "user", "monitor", "password", "secret"));
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("jobs")
    void queriesWithParameters(String job, SessionFactory factory, Protocol protocol) {
        JdbcSession<?> session = (JdbcSession<?>) factory.createSession(protocol);
        session.connect();
        try {
            // With parameter 1 the result is 2 and 3, so getRowCount is 2 and row index 1 holds 3.
            Table table = session.query("SELECT N FROM " + NUMBERS + " ORDER BY N", 1);
            assertEquals(2, table.getRowCount());
            // The column is read as lower-case n although the SQL says N. The value is cast to
            // Number so any integer type the driver returns passes.
            assertEquals(3, ((Number) table.getRow(1).getValue("n")).intValue());
            // N > 3 matches nothing, and queryForObject gives null for the empty result.
            assertNull(session.queryForObject("SELECT N FROM " + NUMBERS, 3));
            // N > 2 leaves only the row with 3, so COUNT(*) is 1.
            assertEquals(1, ((Number) session.queryForValue("SELECT COUNT(*) FROM " + NUMBERS, 2)).intValue());
        } finally {
            session.disconnect();
        }
    }

    @Test
    void wrongPasswordOrClosedPortFailsToConnect() throws IOException {
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so the PostgreSQL connect below is expected to be refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertConnectFails(new MySQLSessionFactory(), protocol("ip", HOST, "db", "test", "user", "root", "password", "wrong"));
        assertConnectFails(new SQLServerSessionFactory(), protocol("ip", HOST, "db", "master", "user", "monitor", "password", "wrong"));
        assertConnectFails(new PostgreSQLSessionFactory(), protocol("ip", HOST, "port", closedPort, "database", "test",
                "username", "postgres", "password", ""));
    }

    @Test
    void storedUrlWinsAndEmptyOneIsRebuilt() {
        // The url names database test while the database field says postgres, and the query result
        // shows which one the session used.
        Protocol protocol = protocol("ip", HOST, "database", "postgres", "username", "postgres", "password", "",
                "url", DBUtil.DBINFO_POSTGRESQL.createUrl(HOST, 5432, "test"));
        assertEquals("test", currentDatabase(protocol));
        // An empty url counts as none, so the session builds its url from ip and database and
        // lands in postgres.
        protocol.setField("url", "");
        assertEquals("postgres", currentDatabase(protocol));
    }

    private static Object currentDatabase(Protocol protocol) {
        JdbcSession<?> session = (JdbcSession<?>) new PostgreSQLSessionFactory().createSession(protocol);
        session.connect();
        try {
            return session.queryForValue("SELECT current_database()");
        } finally {
            session.disconnect();
        }
    }

    private static void assertConnectFails(SessionFactory factory, Protocol protocol) {
        JdbcSession<?> session = (JdbcSession<?>) factory.createSession(protocol);
        assertThrows(UnsupportedOperationException.class, session::connect);
        assertFalse(session.isConnected());
    }

    private static Arguments job(String name, SessionFactory factory, Object... fields) {
        return Arguments.of(name, factory, protocol(fields));
    }

    private static Protocol protocol(Object... fields) {
        Protocol protocol = new Protocol();
        // fields alternate name and value, and each name must be a String.
        for (int i = 0; i < fields.length; i += 2) {
            protocol.setField((String) fields[i], fields[i + 1]);
        }
        return protocol;
    }
}
