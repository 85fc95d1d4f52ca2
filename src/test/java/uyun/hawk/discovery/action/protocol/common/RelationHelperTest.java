/*
 * Feeds netstat-style connection text through RelationHelper and checks the PID-to-port and
 * port-to-peer maps it fills, along with the failure outputs it rejects.
 */
package uyun.hawk.discovery.action.protocol.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

public class RelationHelperTest {

    @Test
    public void wmiNetstat() {
        String netstat = "\r\nActive Connections\r\n\r\n"
                + "  Proto  Local Address          Foreign Address        State           PID\r\n"
                + "  TCP    0.0.0.0:135            0.0.0.0:0              LISTENING       912\r\n"
                + "  TCP    192.0.2.5:3389         192.0.2.9:50123        ESTABLISHED     1088\r\n"
                + "  TCP    127.0.0.1:50200        127.0.0.1:50201        ESTABLISHED     4321\r\n"
                + "  TCP    0.0.0.0:49664          0.0.0.0:0              LISTENING       0\r\n"
                + "  TCP    [::]:445               [::1]:0                LISTENING       4\r\n"
                + "  UDP    0.0.0.0:500            *:*                                    3100\r\n";
        Map<String, List<String>> sourceTarget = new HashMap<>();
        Map<String, Set<String>> pidPort = new HashMap<>();
        RelationHelper.checkResultStringWmi(netstat);
        // pidPort collects each PID's local ports, and sourceTarget maps each local port to
        // "pid#foreign address" entries; the header lines add nothing.
        RelationHelper.hanldeResultStringWmi(netstat, sourceTarget, pidPort, "winhost");

        // The PID 0 row for port 49664 is in neither map, and the UDP row with no state still
        // gives PID 3100 the port 500.
        assertEquals(Map.of("912", Set.of("135"), "1088", Set.of("3389"), "4321", Set.of("50200"), "4", Set.of("445"),
                "3100", Set.of("500")), pidPort);
        assertEquals(Map.of("135", List.of("912#0.0.0.0:0"), "3389", List.of("1088#192.0.2.9:50123"),
                "50200", List.of("4321#winhost:50201"), "445", List.of("4#winhost:0"), "500", List.of("3100#*:*")), sourceTarget);

        // A null result passes the check without throwing.
        RelationHelper.checkResultStringWmi(null);
        // Known failure outputs are turned into UnsupportedOperationException with fixed messages.
        assertEquals("远程命令执行失败", assertThrows(UnsupportedOperationException.class,
                () -> RelationHelper.checkResultStringWmi("wmiCon: execute failed")).getMessage());
        assertEquals("参数数量不正确", assertThrows(UnsupportedOperationException.class,
                () -> RelationHelper.checkResultStringWmi("param count error")).getMessage());
    }
}
