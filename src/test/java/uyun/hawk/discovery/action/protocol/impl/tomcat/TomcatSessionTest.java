/*
 * Tests the Tomcat session against a Tomcat 9 on port 18081 whose manager user is admin/admin.
 * With the right password it reads base info (edition, OS name, JDK, JVM memory, thread limit) and
 * the list of web applications. With a wrong password getTomcatBaseInfo returns null.
 */
package uyun.hawk.discovery.action.protocol.impl.tomcat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import uyun.hawk.discovery.action.protocol.api.Protocol;

/** Job 16: the Tomcat 9 of .ci/parts/web.sh (18081, manager user admin/admin). */
class TomcatSessionTest {
    static final String HOST = System.getProperty("web.host", "127.0.0.1");

    static TomcatSession session(int port, String password) {
        Protocol protocol = new Protocol();
        protocol.setField("ip", HOST);
        protocol.setField("port", port);
        protocol.setField("user", "admin");
        protocol.setField("password", password);
        return (TomcatSession) new TomcatSessionFactory().createSession(protocol);
    }

    @Test
    void readsBaseInfoThenWebApps() {
        TomcatSession session = session(18081, "admin");
        assertTrue(session.isExist());
        Map<String, String> base = session.getTomcatBaseInfo();
        assertTrue(base.get("edition").startsWith("Apache Tomcat/9."));
        // The assertion expects the server to run on the same OS as the test JVM.
        assertEquals(System.getProperty("os.name"), base.get("osName"));
        assertFalse(base.get("jdkVersion").isEmpty());
        // jvmMaxMemory may carry surrounding spaces, hence the trim before parsing.
        assertTrue(Double.parseDouble(base.get("jvmMaxMemory").trim()) > 0);
        assertTrue(Integer.parseInt(base.get("MaxThreads")) > 0);

        List<Map<String, String>> apps = session.getWebAppInfo();
        // The manager application is looked up by its context path; get() fails the test if it is
        // missing.
        Map<String, String> manager = apps.stream().filter(app -> "/manager".equals(app.get("path"))).findFirst().get();
        // state is compared with the exact label the session writes.
        assertEquals("开启", manager.get("state"));
        assertTrue(Integer.parseInt(manager.get("activeSessions")) >= 0);
    }

    @Test
    void wrongPasswordGivesNoBaseInfo() {
        assertNull(session(18081, "wrong").getTomcatBaseInfo());
    }
}
