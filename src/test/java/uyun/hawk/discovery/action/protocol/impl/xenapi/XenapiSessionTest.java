package uyun.hawk.discovery.action.protocol.impl.xenapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.xensource.xenapi.Connection;
import com.xensource.xenapi.Types;
import com.xensource.xenapi.VM;
import com.xensource.xenapi.XenAPIObject;

import stubs.xenapi.XenapiPool;
import uyun.hawk.discovery.action.protocol.api.Protocol;

/** Job 25: the pool stand-in stubs.xenapi.XenapiPool, master and member on two loopback addresses. */
class XenapiSessionTest {
    static final String MASTER = System.getProperty("xenapi.master", "127.0.0.1");
    static final String MEMBER = System.getProperty("xenapi.member", "127.0.0.2");
    static XenapiPool pool;
    static int port;

    @BeforeAll
    static void startPool() throws IOException {
        pool = new XenapiPool(MASTER, MEMBER, Map.of("root", "xenroot"), "web01", "db01", "mail01");
        // The port that start returns, not the 0 passed in, is what session() puts into each
        // Protocol.
        port = pool.start(0);
    }

    @AfterAll
    static void stopPool() {
        pool.stop();
    }

    /**
     * Fills the Protocol fields the factory reads, then casts because createSession returns the
     * general Session type.
     */
    static XenapiSession session(String ip, String password) {
        Protocol protocol = new Protocol();
        protocol.setField("protocol", "http");
        protocol.setField("ip", ip);
        protocol.setField("port", port);
        protocol.setField("user", "root");
        protocol.setField("password", password);
        return (XenapiSession) new XenapiSessionFactory().createSession(protocol);
    }

    static Set<String> refs(Set<? extends XenAPIObject> objects) {
        Set<String> refs = new HashSet<>();
        objects.forEach(o -> refs.add(o.toWireString()));
        return refs;
    }

    @Test
    void memberLeadsToMasterThatListsThePool() throws Exception {
        XenapiSession session = session(MEMBER, "xenroot");
        session.connect();
        // Kept past disconnect so that the check after the finally block can reuse it.
        String sessionRef = session.getConnection().getSessionReference();
        try {
            // The session was opened on the member, yet the connection's URL host must be the
            // master.
            assertEquals(MASTER, session.getConnection().getConfig().getServerURL().getHost());
            Set<VM> vms = session.getAll("VM");
            // Compared as sets of wire references, so the order of either side plays no part.
            assertEquals(new HashSet<>(pool.refs("VM")), refs(vms));
            assertEquals(new HashSet<>(pool.refs("host")), refs(session.getAll("Host")));
            assertFalse(session.isNull(vms.iterator().next()));
            // isNull must be true for a Java null, the OpaqueRef:NULL reference and an empty
            // reference alike.
            assertTrue(session.isNull(null));
            assertTrue(session.isNull(Types.toVM("OpaqueRef:NULL")));
            assertTrue(session.isNull(Types.toVM("")));
            assertThrows(RuntimeException.class, () -> session.getAll("NoSuchClass"));
        } finally {
            session.disconnect();
        }
        // A fresh Connection that reuses the old session reference without logging in.
        // SessionInvalid from the pool shows that disconnect ended the session on the server, not
        // only on the client.
        Connection loggedOut = new Connection(new URL("http", MASTER, port, ""), sessionRef);
        assertThrows(Types.SessionInvalid.class, () -> VM.getAll(loggedOut));
    }

    @Test
    void wrongPasswordFails() {
        UnsupportedOperationException e = assertThrows(UnsupportedOperationException.class,
                () -> session(MASTER, "wrong").connect());
        // connect reports the login failure as UnsupportedOperationException, keeping the XenAPI
        // SessionAuthenticationFailed as its cause.
        assertInstanceOf(Types.SessionAuthenticationFailed.class, e.getCause());
    }
}
