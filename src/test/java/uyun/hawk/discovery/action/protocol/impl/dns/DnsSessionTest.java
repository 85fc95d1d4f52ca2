package uyun.hawk.discovery.action.protocol.impl.dns;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.jupiter.api.Test;

import uyun.hawk.discovery.action.protocol.api.Protocol;

/** Job 28: the dnsmasq of .ci/parts/services.sh, which knows ci.hawk.test only. */
class DnsSessionTest {
    static final String HOST = System.getProperty("dns.host", "127.0.0.1");

    static DnsSession session(int port) {
        Protocol protocol = new Protocol();
        protocol.setField("ip", HOST);
        protocol.setField("port", port);
        protocol.setField("timeout", 1000);
        return (DnsSession) new DnsSessionFactory().createSession(protocol);
    }

    @Test
    void pingsLocalName() throws Exception {
        assertEquals(1, session(15353).ping("ci.hawk.test"));
        // after 65535 queries the next id is 0 again, and the queries after it get their answers
        Field id = DNSClient.class.getDeclaredField("id");
        id.setAccessible(true);
        id.set(null, 0xffff);
        assertEquals(1, session(15353).ping("ci.hawk.test"));
        assertEquals(1, session(15353).ping("ci.hawk.test"));
    }

    @Test
    void errorsGiveRcodeAndNoAnswerGivesZero() throws Exception {
        assertEquals(3, session(15353).ping("unknown.hawk.test"));
        assertEquals(5, session(15353).ping("example.org"));
        DatagramSocket silent = new DatagramSocket(0, InetAddress.getByName(HOST));
        int port = silent.getLocalPort();
        // a socket that never replies: the query times out
        assertEquals(0, session(port).ping("ci.hawk.test"));
        silent.close();
        // nothing bound any more: the port is unreachable
        assertEquals(0, session(port).ping("ci.hawk.test"));
    }
}
