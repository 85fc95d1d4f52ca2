package uyun.hawk.discovery.action.protocol.impl.dns;

import javax.naming.CommunicationException;

/**
 * DNS回应消息的报头：id、QR位与rcode.
 */
public class Header {

    /**
     * The header is the first 12 bytes of every DNS message.
     */
    private static final int LENGTH = 12;

    final int id;
    /**
     * True when the QR bit is 0, i.e. the message is a query and not a response.
     */
    final boolean query;
    final int rcode;

    public Header(byte[] data, int length) throws CommunicationException {
        if (length < LENGTH) {
            throw new CommunicationException("DNS错误:回应消息过短");
        }
        // Bytes 0-1 hold the id, byte 2 starts with the QR bit and the low 4 bits of byte 3 are
        // the rcode.
        id = ((data[0] & 0xff) << 8) | (data[1] & 0xff);
        query = (data[2] & 0x80) == 0;
        rcode = data[3] & 0x0f;
    }
}
