/*
 * Checks the ActiveMQ session against a broker's web console. A helper fills a Protocol with host,
 * port 18161, user admin and a chosen password, then casts the factory's session to
 * ActiveMQSession. One test reads broker attributes with the right password; the other expects
 * status 401 for wrong ones.
 */
package uyun.hawk.discovery.action.protocol.impl.activemq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;

import uyun.hawk.discovery.action.protocol.api.Protocol;

/** Job 18: the ActiveMQ 5.18 of .ci/parts/web.sh (web console and Jolokia on 18161, admin/admin). */
class ActiveMQSessionTest {
    /**
     * The host comes from the web.host system property, so the same tests can run against another
     * machine.
     */
    static final String HOST = System.getProperty("web.host", "127.0.0.1");

    static ActiveMQSession session(String password) {
        Protocol protocol = new Protocol();
        protocol.setField("ip", HOST);
        protocol.setField("port", 18161);
        protocol.setField("user", "admin");
        protocol.setField("password", password);
        return (ActiveMQSession) new ActiveMQSessionFactory().createSession(protocol);
    }

    @Test
    void readsBrokerAttributes() {
        ActiveMQSession session = session("admin");
        assertTrue(session.isExist());
        JsonObject config = session.getConfigInfo();
        assertEquals(200, config.get("status").getAsInt());
        assertEquals("localhost", config.getAsJsonObject("value").get("BrokerName").getAsString());
    }

    @Test
    void wrongPasswordGivesStatus401() {
        // A failed login comes back as a status number inside the returned JSON rather than as an
        // exception, so the test compares that number.
        assertEquals(401, session("wrong").getConfigInfo().get("status").getAsInt());
        // an @ or / in the password leaves the host as it is
        assertEquals(401, session("ad@min/1").getConfigInfo().get("status").getAsInt());
    }
}
