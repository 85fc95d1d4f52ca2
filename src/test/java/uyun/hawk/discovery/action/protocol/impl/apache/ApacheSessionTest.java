/*
 * Checks ApacheSession against an Apache server that serves its status and info pages on port
 * 18080, and against port 1, where nothing is expected to answer. The helper sets only host and
 * port, and each test builds fresh sessions from the factory.
 */
package uyun.hawk.discovery.action.protocol.impl.apache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import uyun.hawk.discovery.action.protocol.api.Protocol;

/** Job 15: the apache2 of .ci/parts/web.sh with mod_status and mod_info (stubs/apache/httpd.conf). */
class ApacheSessionTest {
    static final String HOST = System.getProperty("web.host", "127.0.0.1");

    static ApacheSession session(int port) {
        Protocol protocol = new Protocol();
        protocol.setField("ip", HOST);
        protocol.setField("port", port);
        return (ApacheSession) new ApacheSessionFactory().createSession(protocol);
    }

    @Test
    void readsStatusAndServerInfo() {
        ApacheSession session = session(18080);
        assertTrue(session.isExist());
        // trim removes any whitespace around the version text before the prefix check.
        assertTrue(session.getVersion().trim().startsWith("Apache/2.4"));
        Map<String, Object> info = session.getServerInfo();
        assertEquals("/tmp/ci-web/apache", info.get("rootFile"));
        assertTrue(Integer.parseInt((String) info.get("maxDaemons")) > 0);
        assertEquals("300", info.get("connTimeOut"));
        assertEquals("5", info.get("keepAliveTimeOut"));
        // keepalive comes back as a Boolean while the timeouts and limits come back as strings, so
        // the map holds mixed value types.
        assertEquals(true, info.get("keepalive"));
        assertEquals("5", info.get("keepAliveTimeout"));
        assertEquals("100", info.get("maxKeepAliveRequests"));
    }

    @Test
    void closedPortIsNotApache() {
        assertFalse(session(1).isExist());
        // A closed port gives an empty map rather than an exception.
        assertEquals(Map.of(), session(1).getServerInfo());
    }
}
