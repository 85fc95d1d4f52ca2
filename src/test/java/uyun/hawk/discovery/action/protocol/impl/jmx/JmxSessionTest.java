/*
 * Starts a JMX RMI connector in this JVM with a password check, then connects JmxSession to it.
 * The registry and the connector share one socket factory bound to HOST. The agent starts once
 * before all tests and stops after them.
 */
package uyun.hawk.discovery.action.protocol.impl.jmx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMIServerSocketFactory;
import java.util.Arrays;
import java.util.Map;

import javax.management.ObjectName;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;
import javax.security.auth.Subject;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uyun.hawk.discovery.action.protocol.api.Protocol;

/** Job 27: a JMX RMI agent of this JVM, started here with a password check (monitor / secret). */
class JmxSessionTest {
    static final String HOST = System.getProperty("jmx.host", "127.0.0.1");
    static int port;
    static JMXConnectorServer agent;

    @BeforeAll
    static void startAgent() throws Exception {
        // Set before anything is exported, because the remote stubs handed to clients carry this
        // host name.
        System.setProperty("java.rmi.server.hostname", HOST);
        InetAddress address = InetAddress.getByName(HOST);
        // Each RMI server socket is bound to the given address instead of all interfaces; a
        // backlog of 0 keeps the default.
        RMIServerSocketFactory sockets = p -> new ServerSocket(p, 0, address);
        try (ServerSocket free = new ServerSocket(0, 0, address)) {
            port = free.getLocalPort();
        }
        LocateRegistry.createRegistry(port, null, sockets);
        JMXAuthenticator passwords = credentials -> {
            // Credentials arrive as a String array of user then password. Anything else, including
            // null, is refused with SecurityException.
            if (Arrays.equals((String[]) credentials, new String[] {"monitor", "secret"})) {
                return new Subject();
            }
            throw new SecurityException("bad credentials");
        };
        // The jndi part makes the connector register its stub under jmxrmi in the registry created
        // above on the same port.
        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + HOST + ":" + port + "/jmxrmi");
        agent = JMXConnectorServerFactory.newJMXConnectorServer(url, Map.of(JMXConnectorServer.AUTHENTICATOR, passwords,
                RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, sockets), ManagementFactory.getPlatformMBeanServer());
        agent.start();
    }

    @AfterAll
    static void stopAgent() throws Exception {
        agent.stop();
    }

    static JmxSession session(String user, String password) {
        Protocol protocol = new Protocol();
        protocol.setField("ip", HOST);
        protocol.setField("port", port);
        protocol.setField("user", user);
        protocol.setField("password", password);
        return (JmxSession) new JmxSessionFactory().createSession(protocol);
    }

    @Test
    void readsMBean() throws Exception {
        JmxSession session = session("monitor", "secret");
        session.connect();
        try {
            // The remote Runtime Name equals the local one because the agent serves this JVM's
            // platform MBean server.
            assertEquals(ManagementFactory.getRuntimeMXBean().getName(),
                    session.getConnection().getAttribute(new ObjectName("java.lang:type=Runtime"), "Name"));
        } finally {
            session.disconnect();
        }
    }

    @Test
    void wrongOrNoCredentialsFailInConnect() {
        assertThrows(UnsupportedOperationException.class, () -> session("monitor", "wrong").connect());
        // Missing credentials are refused too, and both cases surface as
        // UnsupportedOperationException from connect.
        assertThrows(UnsupportedOperationException.class, () -> session(null, null).connect());
    }
}
