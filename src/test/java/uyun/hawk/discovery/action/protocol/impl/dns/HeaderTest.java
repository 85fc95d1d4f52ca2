/*
 * Unit test for the DNS Header parser, which decodes a twelve-byte header from an array and a
 * length into id, query flag and rcode.
 */
package uyun.hawk.discovery.action.protocol.impl.dns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.naming.CommunicationException;

import org.junit.jupiter.api.Test;

public class HeaderTest {

    @Test
    public void readsIdQrBitAndRcode() throws Exception {
        // id 0xBEEF, QR=1 with RD, RA and rcode 3 (NXDOMAIN), then four counts.
        byte[] reply = { (byte) 0xBE, (byte) 0xEF, (byte) 0x81, (byte) 0x83, 0, 1, 0, 0, 0, 0, 0, 0 };
        Header header = new Header(reply, reply.length);
        assertEquals(0xBEEF, header.id);
        assertFalse(header.query);
        assertEquals(3, header.rcode);

        byte[] query = { 0x00, 0x07, 0x01, 0x00, 0, 1, 0, 0, 0, 0, 0, 0 };
        header = new Header(query, query.length);
        assertEquals(7, header.id);
        // 0x01 in the third byte leaves the high QR bit clear, so this header counts as a query.
        assertTrue(header.query);
        assertEquals(0, header.rcode);

        // A length of 11, one byte short of the header, is refused with CommunicationException.
        assertThrows(CommunicationException.class, () -> new Header(reply, 11));
    }
}
