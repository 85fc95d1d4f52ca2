/*
 * Tests the SNMP session against an snmpd at snmp.host and snmp.port whose sysDescr is DESCR and
 * whose sysLocation is ci. session builds a connected session from a 1000 ms timeout, no retries
 * and any extra name/value pairs. The tests then read single values, neighbours, subtrees and
 * tables over v2c, v1 and two v3 users. checkIfTable is shared by these tests and cross-checks the
 * ifTable walk against ifNumber. The errors test covers a wrong community, an unused port and an
 * unknown version.
 */
package uyun.hawk.discovery.action.protocol.impl.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramSocket;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.snmp4j.smi.SMIConstants;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.impl.snmp.entity.SnmpOID;
import uyun.hawk.discovery.action.protocol.impl.snmp.entity.SnmpRow;
import uyun.hawk.discovery.action.protocol.impl.snmp.entity.SnmpTable;
import uyun.hawk.discovery.action.protocol.impl.snmp.entity.SnmpVarBind;

/**
 * Against the snmpd of .ci/parts/snmp.sh (host and port from snmp.host / snmp.port).
 */
public class SnmpSessionTest {
    static final String HOST = System.getProperty("snmp.host", "127.0.0.1");
    static final int PORT = Integer.getInteger("snmp.port", 16161);
    // set by sysDescr / sysLocation in the agent's config
    static final String DESCR = "hawk discovery CI snmpd";
    /**
     * OIDs in the system group: sysDescr.0 is .1.0 and sysLocation.0 is .6.0.
     */
    static final String SYS = "1.3.6.1.2.1.1", SYS_DESCR = SYS + ".1.0", SYS_LOCATION = SYS + ".6.0";
    /**
     * MISSING is an instance under system that the agent lacks; IF_NUMBER is ifNumber.0 and
     * IF_ENTRY is the ifTable entry.
     */
    static final String MISSING = SYS + ".99.0", IF_NUMBER = "1.3.6.1.2.1.2.1.0", IF_ENTRY = "1.3.6.1.2.1.2.2.1";

    /**
     * Extra fields come in name/value pairs, so their count must be even; a pair with a name set
     * above replaces that default, for example ("port", freePort).
     */
    static SnmpSession session(Object... fields) {
        Protocol protocol = new Protocol();
        protocol.setField("ip", HOST);
        protocol.setField("port", PORT);
        protocol.setField("timeout", 1000);
        protocol.setField("retries", 0);
        for (int i = 0; i < fields.length; i += 2) {
            protocol.setField((String) fields[i], fields[i + 1]);
        }
        SnmpSession session = (SnmpSession) new SnmpSessionFactory().createSession(protocol);
        session.connect();
        return session;
    }

    /** ifTable: one row per interface (ifNumber), each found again by its instance. */
    static void checkIfTable(SnmpSession session) throws Exception {
        // Walks the ifIndex (.1) and ifDescr (.2) columns together, giving one row per instance.
        SnmpTable table = session.walk(List.of(IF_ENTRY + ".1", IF_ENTRY + ".2"));
        assertEquals(Integer.parseInt(session.get(IF_NUMBER).getText()), table.getRows().size());
        for (SnmpRow row : table) {
            // ifIndex equals the row's instance, so row 1 holds 1, and getRow must return the same
            // row object for that instance.
            assertEquals(row.getInstance().toString(), row.getValues()[0].getText());
            assertSame(row, table.getRow(new SnmpOID(row.getInstance().toString())));
        }
        // At least one ifDescr must be the loopback interface lo.
        assertTrue(table.getRows().stream().anyMatch(row -> "lo".equals(row.getValues()[1].getText())));
    }

    @Test
    public void job() throws Exception {
        SnmpSession session = session("version", "v2c", "community", "public");
        assertEquals(DESCR, session.get(SYS_DESCR).getText());

        SnmpVarBind[] list = session.get(List.of(SYS_DESCR, MISSING, SYS_LOCATION));
        assertEquals(DESCR, list[0].getValue().getText());
        // Under v2c the missing OID keeps its slot with a value whose isNull is true, and the
        // request as a whole still succeeds.
        assertTrue(list[1].getValue().isNull());
        assertEquals("ci", list[2].getValue().getText());

        // getNext from sysDescr.0 returns the next OID in the agent's MIB, .2.0.
        assertEquals(new SnmpOID(SYS + ".2.0"), session.getNext(SYS_DESCR).getOid());
        assertEquals(new SnmpOID(SYS_DESCR), session.getFirstChild(SYS).getOid());
        // A leaf instance has no children, so getFirstChild returns null.
        assertNull(session.getFirstChild(SYS_DESCR));

        SnmpVarBind[] system = session.walk(SYS);
        assertEquals(DESCR, system[0].getValue().getText());
        // The system group has more than seven instances here, and every walked OID must lie
        // strictly under SYS.
        assertTrue(system.length > 7);
        for (SnmpVarBind vb : system) {
            assertTrue(new SnmpOID(SYS).isChild(vb.getOid()), vb.toString());
        }
        checkIfTable(session);

        assertEquals(DESCR, session.check(SYS_DESCR).getText());
        // check returns the value when it is present and throws UnsupportedOperationException for
        // a missing OID.
        assertThrows(UnsupportedOperationException.class, () -> session.check(MISSING));
        assertTrue(session.assertEquals(SYS_DESCR, DESCR));
        assertFalse(session.assertEquals(SYS_DESCR, "other"));
        assertFalse(session.assertEquals(MISSING, DESCR));
        // The third argument also requires the value's SNMP syntax: sysDescr is an OCTET STRING,
        // so INTEGER fails.
        assertTrue(session.assertEquals(SYS_DESCR, DESCR, SMIConstants.SYNTAX_OCTET_STRING));
        assertFalse(session.assertEquals(SYS_DESCR, DESCR, SMIConstants.SYNTAX_INTEGER));
    }

    /** A v1 agent answers a missing OID and the end of its MIB with noSuchName. */
    @Test
    public void v1() throws Exception {
        SnmpSession session = session("version", "v1");
        SnmpVarBind[] list = session.get(List.of(SYS_DESCR, MISSING, SYS_LOCATION));
        assertEquals(DESCR, list[0].getValue().getText());
        // Unlike v2c, v1 leaves the missing OID's slot with no value at all, while the other two
        // slots are still filled.
        assertNull(list[1].getValue());
        assertEquals("ci", list[2].getValue().getText());
        assertThrows(UnsupportedOperationException.class, () -> session.check(MISSING));
        assertFalse(session.assertEquals(MISSING, DESCR));
        // Past the end of the MIB, getNext returns null.
        assertNull(session.getNext("1.3.6.1.99"));
        // snmpModules is the last subtree of this agent, vacmViewTreeFamilyStatus its last column:
        // both walks run into the end of its MIB
        assertTrue(session.walk("1.3.6.1.6.3").length > 0);
        assertFalse(session.walk(List.of("1.3.6.1.6.3.16.1.5.2.1.6")).getRows().isEmpty());
        checkIfTable(session);
    }

    @Test
    public void v3() throws Exception {
        // One user with MD5 and DES and one with SHA and AES; each password is the user name
        // followed by auth or priv.
        for (String[] user : new String[][] { { "hawkmd5", "MD5", "DES" }, { "hawksha", "SHA", "AES" } }) {
            SnmpSession session = session("version", "v3", "securityLevel", "authPriv", "securityUser", user[0],
                    "authProtocol", user[1], "authPassword", user[0] + "auth", "privProtocol", user[2],
                    "privPassword", user[0] + "priv");
            assertEquals(DESCR, session.check(SYS_DESCR).getText());
            checkIfTable(session);
        }
    }

    @Test
    public void errors() throws Exception {
        long start = System.currentTimeMillis();
        // A wrong community gets no answer, so get waits out the whole 1000 ms timeout before
        // throwing; the elapsed time proves that.
        assertThrows(UnsupportedOperationException.class, () -> session("community", "wrong").get(SYS_DESCR));
        assertTrue(System.currentTimeMillis() - start >= 1000);

        int freePort;
        // The UDP port is bound and released, so nothing answers there.
        try (DatagramSocket socket = new DatagramSocket(0)) {
            freePort = socket.getLocalPort();
        }
        // A walk towards a silent port ends in UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, () -> session("port", freePort).walk(SYS));
        // no agent there either: a request would end in UnsupportedOperationException
        assertThrows(IllegalArgumentException.class, () -> session("port", freePort, "version", "v4").get(SYS_DESCR));
    }
}
