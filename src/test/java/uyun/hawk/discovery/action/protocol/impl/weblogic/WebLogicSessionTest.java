/*
 * Tests the WebLogic session against the console server stubs.weblogic.WebLogicConsole, started
 * once on an ephemeral port for domain hawk_domain with user weblogic. getWebLogicInfo returns a
 * map whose status is the string true or false. Its cluster list holds one map per clustered
 * managed server, with a ClassNode and the server's ports, thread settings, log files, state, Java
 * version and activation time. A wrong password yields status false and an empty cluster list.
 */
package uyun.hawk.discovery.action.protocol.impl.weblogic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.weblogic.WebLogicConsole;
import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.impl.weblogic.WebLogicSession.ClassNode;

/** Job 17: the admin console stand-in stubs.weblogic.WebLogicConsole (domain hawk_domain: AdminServer, ms1 and ms2 of cluster1, ms3 in no cluster). */
class WebLogicSessionTest {
    static WebLogicConsole console;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the console pick a free port, which is read back through getPort.
        console = new WebLogicConsole(0, "weblogic", "welcome1", "hawk_domain");
    }

    @AfterAll
    static void stop() {
        console.stop();
    }

    static WebLogicSession session(String password) {
        Protocol protocol = new Protocol();
        protocol.setField("ip", "127.0.0.1");
        protocol.setField("port", console.getPort());
        protocol.setField("user", "weblogic");
        protocol.setField("password", password);
        return (WebLogicSession) new WebLogicSessionFactory().createSession(protocol);
    }

    @Test
    @SuppressWarnings("unchecked")
    void readsClusterNodes() {
        WebLogicSession session = session("welcome1");
        assertTrue(session.isExist());
        Map<String, Object> info = session.getWebLogicInfo();
        assertEquals("true", info.get("status"));
        List<Map<String, Object>> cluster = (List<Map<String, Object>>) info.get("cluster");
        // the admin server and ms3, which is in no cluster, are left out
        assertEquals(List.of("ms1", "ms2"), cluster.stream().map(n -> n.get("serverName")).toList());
        // Servers come in cluster order, so index 1 is ms2.
        Map<String, Object> ms2 = cluster.get(1);
        ClassNode node = (ClassNode) ms2.get("node");
        // The ClassNode holds the cluster, the machine and the listen port, here cluster1,
        // machine2 and 7005.
        assertEquals("cluster1/machine2/7005", node.cluster + "/" + node.pc + "/" + node.port);
        assertEquals("7005/7006", ms2.get("listenPort") + "/" + ms2.get("sslPort"));
        assertEquals("600", ms2.get("stuckThreadMaxTime"));
        assertEquals("50", ms2.get("maxConcurrentNewThreads"));
        assertEquals("logs/ms2.log", ms2.get("fileName_normalLog"));
        assertEquals("logs/hawk_domain.log", ms2.get("fileName_baseDomainLog"));
        assertEquals("RUNNING", ms2.get("state"));
        // The console reports the Java version of the JVM it runs in, which is this test's JVM.
        assertEquals(System.getProperty("java.version"), ms2.get("javaVersion"));
        // activationTime is three two-digit groups separated by hyphens.
        assertTrue(((String) ms2.get("activationTime")).matches("\\d\\d-\\d\\d-\\d\\d"));
    }

    @Test
    void wrongPasswordIsRefused() {
        Map<String, Object> info = session("wrong").getWebLogicInfo();
        assertEquals("false", info.get("status"));
        assertEquals(List.of(), info.get("cluster"));
    }
}
