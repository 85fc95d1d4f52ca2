/*
 * Checks Protocol's typed field accessors and copying into a typed subclass.
 */
package uyun.hawk.discovery.action.protocol.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import uyun.hawk.discovery.action.protocol.impl.mysql.MySQLProtocol;

public class ProtocolTest {

    @Test
    public void fieldRules() {
        Protocol protocol = new Protocol();
        protocol.setCode("mysql");
        protocol.setField("ip", "127.0.0.1");
        protocol.setField("db", "");
        protocol.setField("port", "3307");
        protocol.setField("timeout", 2000L);

        // For an unset field, getFieldString gives null or the fallback, while checkFieldString
        // throws an exception whose message names the field.
        assertNull(protocol.getFieldString("user"));
        assertEquals("root", protocol.getFieldString("user", "root"));
        IllegalArgumentException unset = assertThrows(IllegalArgumentException.class,
                () -> protocol.checkFieldString("user"));
        assertTrue(unset.getMessage().contains("user"));
        // An empty string counts as set.
        assertEquals("", protocol.checkFieldString("db"));
        // The string "3307" and the Long 2000 both come back as int.
        assertEquals(3307, protocol.getFieldInteger("port", 1));
        assertEquals(2000, protocol.checkFieldInteger("timeout"));
        assertEquals(5, protocol.getFieldInteger("retries", 5));
        // checkFieldInteger throws for an unset field instead of using a fallback.
        assertThrows(IllegalArgumentException.class, () -> protocol.checkFieldInteger("retries"));

        MySQLProtocol copy = new MySQLProtocol(protocol);
        assertEquals("mysql", copy.getCode());
        assertEquals(3307, copy.getPort());
        assertEquals("127.0.0.1", copy.getIp());
        copy.setField("ip", "localhost");
        assertEquals("127.0.0.1", protocol.getFieldString("ip"));
    }
}
