/*
 * Checks LibvirtSession with libvirt's built-in test driver, whose default URI holds one running
 * domain named test. It also checks that a plain connect fails when nothing serves it. In both
 * tests isConnected is false at the end.
 */
package uyun.hawk.discovery.action.protocol.impl.libvirt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.libvirt.Connect;
import org.libvirt.LibvirtException;

import uyun.hawk.discovery.action.protocol.api.Protocol;

/** Job 24: Debian's libvirt0 (installed by .ci/parts/hypervisors.sh), its built-in test driver. */
class LibvirtSessionTest {
    static final String HOST = System.getProperty("libvirt.host", "127.0.0.1");

    static LibvirtSession session() {
        Protocol protocol = new Protocol();
        protocol.setField("ip", HOST);
        return (LibvirtSession) new LibvirtSessionFactory().createSession(protocol);
    }

    @Test
    void listsTestDriverDomains() throws LibvirtException {
        LibvirtSession session = session();
        session.connect("test:///default");
        try {
            Connect connect = session.getConnect();
            int[] ids = connect.listDomains();
            assertEquals(1, ids.length);
            assertEquals("test", connect.domainLookupByID(ids[0]).getName());
        } finally {
            session.disconnect();
        }
        assertFalse(session.isConnected());
    }

    @Test
    void systemUrlWithNothingListeningFails() {
        LibvirtSession session = session();
        // connect without a URI is expected to throw UnsupportedOperationException rather than
        // LibvirtException, and to leave the session unconnected.
        assertThrows(UnsupportedOperationException.class, session::connect);
        assertFalse(session.isConnected());
    }
}
