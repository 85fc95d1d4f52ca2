/*
 * Tests the SMI-S session against the CIM server stubs.smis.SmisCimom, which the class starts once
 * on an ephemeral port with user admin and password secret. Sessions are built from Protocol
 * fields over http. After connect they read classes, instances, properties, associators and SELECT
 * queries, and they are disconnected in finally. Lookups of missing CIM names return null or empty
 * lists, a wrong password fails only on the first request, and a port with nothing listening fails
 * in connect. The last test registers services with the server's SLP directory agent and finds
 * them through system properties that are cleared afterwards.
 */
package uyun.hawk.discovery.action.protocol.impl.smis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.sblim.wbem.cim.CIMInstance;
import org.sblim.wbem.cim.CIMObjectPath;
import org.sblim.wbem.util.SessionProperties;

import stubs.smis.SmisCimom;
import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.impl.smis.entity.WBEMService;

/** Job 30: SmisSession and findWBEMServices against the stand-in CIMOM stubs.smis.SmisCimom. */
class SmisSessionTest {
    /**
     * The CIM server and every session use this same address.
     */
    static final String HOST = System.getProperty("smis.host", "127.0.0.1");
    static SmisCimom cimom;
    static int port;

    @BeforeAll
    static void startCimom() throws Exception {
        cimom = new SmisCimom(HOST, "admin", "secret");
        // start(0) binds an ephemeral port and returns it; every session in this class uses that
        // port.
        port = cimom.start(0);
    }

    @AfterAll
    static void stopCimom() {
        cimom.stop();
    }

    static SmisSession session(int port, String password) {
        Protocol protocol = new Protocol();
        protocol.setField("protocol", "http");
        protocol.setField("ip", HOST);
        protocol.setField("port", port);
        protocol.setField("user", "admin");
        protocol.setField("password", password);
        protocol.setField("namespace", SmisCimom.NAMESPACE);
        return (SmisSession) new SmisSessionFactory().createSession(protocol);
    }

    /**
     * Binds port 0, reads the chosen port and closes the socket, giving a port that is very likely
     * unused.
     */
    static int freePort() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    @Test
    void readsClassesInstancesAssociatorsAndQueries() {
        SmisSession session = session(port, "secret");
        // Set after the factory builds the session but before connect, so connect picks it up.
        session.getParams().setField("privProtocol", "TLSv1.2");
        session.connect();
        // the session's TLS protocol stays its own: the process-wide settings are left as they were
        assertTrue(SessionProperties.getGlobalProperties().isEmpty());
        try {
            assertEquals("CIM_StoragePool", session.getClassByName("CIM_StoragePool").getName());
            assertEquals(2, session.getInstancesByClass("CIM_StoragePool").size());

            CIMInstance array = session.getInstanceByName("CIM_ComputerSystem.Name=\"array1\"");
            // Values come back in the order of the names asked for: Dedicated is an array property
            // returned as a list of longs, and Missing, absent from the instance, gives null.
            assertEquals(Arrays.asList("array1", Arrays.asList(3L, 15L), null),
                    Arrays.asList(session.getProperties(array, new String[] { "Name", "Dedicated", "Missing" })));

            // Only ElementName is requested; the pools come back in the server's order, with Gold
            // first.
            List<CIMInstance> pools = session.getAssociatedInstances(
                    new CIMObjectPath("CIM_ComputerSystem.Name=\"array1\""), new String[] { "ElementName" });
            assertEquals(2, pools.size());
            assertEquals("Gold", session.getProperty(pools.get(0), "ElementName"));
            // Only ElementName was fetched for the associators, so TotalManagedSpace is absent and
            // the three-argument form returns its default.
            assertEquals("none", session.getProperty(pools.get(0), "TotalManagedSpace", "none"));

            // With null as the namespace the query still finds the pool, so the session falls back
            // to a namespace of its own.
            CIMInstance silver = session.query(null, "SELECT * FROM CIM_StoragePool WHERE ElementName = 'Silver'")
                    .get(0);
            // uint64 values come back as Long: 549755813888 is 512 × 2^30.
            assertEquals(549755813888L, session.getProperty(silver, "TotalManagedSpace"));
            assertEquals(Boolean.TRUE, session.getProperty(silver, "Primordial"));
            // Extra arguments are formatted into the query through %s, here giving InstanceID =
            // 'pool1'.
            assertEquals(1, session.query(SmisCimom.NAMESPACE,
                    "SELECT * FROM CIM_StoragePool WHERE InstanceID = '%s'", "pool1").size());
        } finally {
            session.disconnect();
        }
    }

    @Test
    void cimErrors() throws Exception {
        SmisSession session = session(port, "secret");
        session.connect();
        // Each missing name yields null or an empty list rather than an exception.
        assertNull(session.getClassByName("CIM_Missing"));
        assertTrue(session.getInstancesByClass("CIM_Missing").isEmpty());
        assertNull(session.getInstanceByName("CIM_ComputerSystem.Name=\"missing\""));
        assertTrue(session.getAssociatedInstances(new CIMObjectPath("CIM_Missing.Name=\"x\""), null).isEmpty());
        session.disconnect();

        // connect does not check the password; the refusal appears on the first request as a
        // RuntimeException whose message names the class that was asked for.
        SmisSession denied = session(port, "wrong");
        denied.connect();
        RuntimeException e = assertThrows(RuntimeException.class, () -> denied.getClassByName("CIM_StoragePool"));
        assertTrue(e.getMessage().contains("CIM_StoragePool"));
        denied.disconnect();

        // With nothing listening, connect itself throws UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, session(freePort(), "secret")::connect);
    }

    @Test
    void findsWbemServicesThroughTheDirectoryAgent() throws Exception {
        // SLP runs on its own free port, so the test does not need the standard SLP port.
        int slpPort = freePort();
        // SLP matches by language: the session asks in Locale.CHINA
        cimom.registerSlp(slpPort, "zh-CN");
        // These properties point the session's SLP lookup at the CIM server's directory agent;
        // they are cleared in finally so later tests start without them.
        System.setProperty("net.slp.DAAddresses", HOST);
        System.setProperty("net.slp.port", String.valueOf(slpPort));
        try {
            // a second CIMOM address with another namespace: each service keeps its own
            int other = freePort();
            // Nothing listens on other, yet it is expected in the results, so findWBEMServices
            // reports registrations without connecting to them.
            cimom.registerSlpService(slpPort, "zh-CN", other, "root/other");
            Map<Integer, List<String>> found = new HashMap<>();
            for (WBEMService service : SmisSession.findWBEMServices()) {
                assertEquals(Arrays.asList("http", HOST), Arrays.asList(service.getProtocol(), service.getHost()));
                found.put(service.getPort(), Arrays.asList(service.getNamespaces()));
            }
            // Results are keyed by port, so each service must carry exactly the namespace
            // registered with it.
            assertEquals(Map.of(port, List.of(SmisCimom.NAMESPACE), other, List.of("root/other")), found);
        } finally {
            System.clearProperty("net.slp.DAAddresses");
            System.clearProperty("net.slp.port");
        }
    }
}
