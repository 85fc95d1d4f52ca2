/*
 * Tests the RabbitMQ session against a management API on port 15672 with user guest, reading
 * /api/overview as JSON and checking how a refused login shows up.
 */
package uyun.hawk.discovery.action.protocol.impl.rabbitemq;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import uyun.hawk.discovery.action.protocol.api.Protocol;

/** Job 19: the machine's RabbitMQ (guest/guest) with the management plugin that .ci/parts/web.sh enables (15672). */
class RabbitMQSessionTest {
    static final String HOST = System.getProperty("web.host", "127.0.0.1");

    static RabbitMQSession session(String password) {
        Protocol protocol = new Protocol();
        protocol.setField("ip", HOST);
        protocol.setField("port", 15672);
        protocol.setField("username", "guest");
        protocol.setField("password", password);
        return (RabbitMQSession) new RabbiteMQSessionFactory().createSession(protocol);
    }

    @Test
    void readsOverview() throws Exception {
        RabbitMQSession session = session("guest");
        assertTrue(session.isExist());
        // getResult parses the reply into a JSON object whose rabbitmq_version must start with 3.
        assertTrue(session.getResult("/api/overview").get("rabbitmq_version").getAsString().startsWith("3."));
    }

    @Test
    void wrongPasswordIsNamed() {
        // A wrong password surfaces from getResult as UnsupportedOperationException carrying a
        // fixed message.
        UnsupportedOperationException e = assertThrows(UnsupportedOperationException.class,
                () -> session("wrong").getResult("/api/overview"));
        assertTrue(e.getMessage().contains("用户名密码错误"));
        // isExist stays true even with a wrong password, and the @ in it must not break the
        // request.
        assertTrue(session("gu@st").isExist());
    }
}
