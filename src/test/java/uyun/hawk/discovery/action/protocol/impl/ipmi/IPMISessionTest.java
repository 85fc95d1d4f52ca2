package uyun.hawk.discovery.action.protocol.impl.ipmi;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
    void readsChassisStatus() {
        IPMISession session = session("ci-ipmi-pw");
        session.connect();
        try {
            assertTrue(session.executeIpmiCommand("-I lanplus chassis status").matches("(?s).*System Power\\s+: off.*"));
        } finally {
            session.disconnect();
        }
    }

    @Test
    void wrongPasswordFailsInConnect() {
        assertThrows(UnsupportedOperationException.class, () -> session("wrong").connect());
    }
}
