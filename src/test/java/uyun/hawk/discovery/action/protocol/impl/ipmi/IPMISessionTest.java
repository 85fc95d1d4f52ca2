/*
 * Checks IPMISession, which runs the ipmitool binary under ipmitool/linux against a simulated BMC.
 * executeIpmiCommand returns the tool's text output. The tests expect both a wrong password and a
 * failed tool run to throw UnsupportedOperationException from connect.
 */
package uyun.hawk.discovery.action.protocol.impl.ipmi;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;

import org.junit.jupiter.api.Test;

import uyun.hawk.discovery.action.protocol.api.Protocol;

/** Job 29: ipmitool/linux/ipmitool against openipmi's ipmi_sim of .ci/parts/services.sh (stubs/ipmi). */
class IPMISessionTest {
    static final String HOST = System.getProperty("ipmi.host", "127.0.0.1");

    static IPMISession session(String password) {
        Protocol protocol = new Protocol();
        protocol.setField("ip", HOST);
        protocol.setField("user", "ci");
        protocol.setField("password", password);
        return (IPMISession) new IPMISessionFactory().createSession(protocol);
    }

    @Test
    void readsChassisStatus() throws Exception {
        IPMISession session = session("ci-ipmi-pw");
        session.connect();
        try {
            // (?s) lets .* cross line breaks, so the pattern finds the power line anywhere in the
            // multi-line status output.
            assertTrue(session.executeIpmiCommand("-I lanplus chassis status").matches("(?s).*System Power\\s+: off.*"));
            // no other user may replace the tool that gets the password
            assertFalse(Files.getPosixFilePermissions(Paths.get("ipmitool/linux/ipmitool")).contains(PosixFilePermission.OTHERS_WRITE));
        } finally {
            // disconnect sits in finally so the session ends even when an assertion fails.
            session.disconnect();
        }
    }

    @Test
    void wrongPasswordFailsInConnect() {
        assertThrows(UnsupportedOperationException.class, () -> session("wrong").connect());
    }

    @Test
    void failedToolRunFailsInConnect() {
        // ipmitool refuses a user name over 16 bytes and exits 1 with its own message
        IPMISession session = session("ci-ipmi-pw");
        // getParams gives the session's own Protocol, so a field changed after creation still
        // reaches connect.
        session.getParams().setField("user", "a-user-name-too-long");
        assertThrows(UnsupportedOperationException.class, session::connect);
    }
}
