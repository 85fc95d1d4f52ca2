package uyun.hawk.discovery.action.protocol.impl.ccli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import uyun.hawk.discovery.action.protocol.api.NetstatScanResult;
import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.spi.Session;

/** Against the OpenSSH server (2222) and busybox telnetd (2323) of .ci/parts/cli.sh and its test logins. */
public class CcliSessionTest {
    private static final String HOST = System.getProperty("ccli.host", "127.0.0.1");
    private static final int SSH_PORT = 2222;

    private static Session session(String protocol, int port, String user, String password, int waitTimeout) {
        Protocol p = new Protocol();
        p.setCode("ccli");
        p.setField("ip", HOST);
        p.setField("protocol", protocol);
        p.setField("port", port);
        p.setField("user", user);
        p.setField("password", password);
        p.setField("waitTimeout", waitTimeout);
        return new CcliSessionFactory().createSession(p);
    }

    /** A hang in execute spins without yielding, so the timeout runs the test on a thread of its own. */
    @ParameterizedTest
    @CsvSource({"ssh, 2222", "telnet, 2323"})
    @Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    public void commands(String protocol, int port) {
        Session s = session(protocol, port, "hawk", "hawk", 5000);
        s.connect();
        try {
            assertEquals("hello ccli", s.execute("echo hello ccli"));
            assertEquals("a\r\nb\r\nc", s.execute("printf 'a\\nb\\nc\\n'"));
            assertEquals("hawk", s.execute("whoami"));
            // 190 characters: the echo wraps twice on an 80-column terminal
            String wide = "echo " + "a".repeat(60) + " " + "b".repeat(60) + " " + "c".repeat(63);
            assertEquals(wide.substring(5), s.execute(wide));
            // the prompt line changes with the directory
            assertEquals("", s.execute("cd /tmp"));
            assertEquals("/tmp", s.execute("pwd"));
        } finally {
            s.disconnect();
        }
    }

    @Test
    public void wrongPasswordAndPortZero() throws Exception {
        Session ssh = session("ssh", SSH_PORT, "hawk", "wrong", 2000);
        assertThrows(UnsupportedOperationException.class, ssh::connect);
        assertFalse(ssh.isConnected());
        // telnet takes any answer after the password as logged in: the wrong password shows at the first command
        Session telnet = session("telnet", 2323, "hawk", "wrong", 2000);
        assertThrows(UnsupportedOperationException.class, () -> {
            telnet.connect();
            telnet.execute("echo x");
        });
        telnet.disconnect();
        // port 0 means telnet's own port: the connection is made there and then waits for a login prompt
        try (ServerSocket telnetPort = new ServerSocket(CcliProtocolType.telnet.getPort(), 1, InetAddress.getByName(HOST))) {
            UnsupportedOperationException e = assertThrows(UnsupportedOperationException.class,
                    session("telnet", 0, "hawk", "hawk", 500)::connect);
            assertEquals("等待登录用户名提示符超时", e.getCause().getMessage());
        }
    }

    /** The login runs a listener; a connection from here to it; then the relations in that system's form. */
    @ParameterizedTest
    @CsvSource({"hawk, /busybox, :", "hawkesxi, '', :", "hawkaix, /busybox, .", "hawkhpux, /busybox, ."})
    public void portRelations(String user, String program, String separator) throws Exception {
        CcliSession s = (CcliSession) session("ssh", SSH_PORT, user, "hawk", 5000);
        s.connect();
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        s.execute("busybox nc -ll -p " + port + " -e cat &");
        String pid = s.execute("echo $!");
        try (Socket client = new Socket(HOST, port)) {
            NetstatScanResult r = s.discoveryPortRelation();
            assertEquals(Set.of(String.valueOf(port)), r.getPidPortMap().get(pid + program), r.toString());
            String peer = HOST + separator + client.getLocalPort();
            assertTrue(r.getSourceTargetMap().get(String.valueOf(port)).stream().anyMatch(t -> t.endsWith(peer)), r.toString());
        } finally {
            s.execute("kill " + pid);
            s.disconnect();
        }
    }

    /** AIX names UDP sockets udp4; their owner is found through the inpcb. */
    @Test
    public void aixUdpOwner() throws Exception {
        CcliSession s = (CcliSession) session("ssh", SSH_PORT, "hawkaix", "hawk", 5000);
        s.connect();
        int port;
        try (DatagramSocket free = new DatagramSocket(0)) {
            port = free.getLocalPort();
        }
        s.execute("perl -MSocket -e 'socket(S, PF_INET, SOCK_DGRAM, 0); bind(S, sockaddr_in(" + port + ", INADDR_ANY)); sleep 60' &");
        String pid = s.execute("echo $!");
        try {
            NetstatScanResult r = s.discoveryPortRelation();
            assertEquals(Set.of(String.valueOf(port)), r.getPidPortMap().get(pid + "/perl"), r.toString());
        } finally {
            s.execute("kill " + pid);
            s.disconnect();
        }
    }
}
