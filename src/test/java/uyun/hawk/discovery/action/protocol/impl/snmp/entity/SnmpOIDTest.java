/*
 * Checks SnmpOID.isChild against a system-group OID: only strictly longer OIDs under it count, and
 * building from a string or from a snmp4j OID gives equal objects.
 */
package uyun.hawk.discovery.action.protocol.impl.snmp.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.snmp4j.smi.OID;

public class SnmpOIDTest {

    @Test
    public void childRule() {
        SnmpOID system = new SnmpOID("1.3.6.1.2.1.1");
        assertTrue(system.isChild(new SnmpOID("1.3.6.1.2.1.1.1.0")));
        assertFalse(system.isChild(new SnmpOID("1.3.6.1.2.1.1")));
        // Subidentifier 10 differs from 1, so a shared textual prefix is not enough.
        assertFalse(system.isChild(new SnmpOID("1.3.6.1.2.1.10.1")));
        assertFalse(system.isChild(new SnmpOID("1.3.6.1.2.1")));
        assertFalse(new SnmpOID("1.3.6.1.2.1.1.1.0").isChild(system));
        assertEquals(system, new SnmpOID(new OID("1.3.6.1.2.1.1")));
    }
}
