/*
 * Fixed-size byte buffer written in order, big-endian, that is used to build DNS query messages.
 */
package uyun.hawk.discovery.action.protocol.impl.dns;

import java.io.Serializable;

public class Packet implements Serializable {

    private static final long serialVersionUID = 1L;

    private byte[] buf;
    /**
     * Write cursor that every put advances; writing past the buffer size throws an
     * index-out-of-bounds exception.
     */
    private int pos = 0;

    public Packet(int len) {
        buf = new byte[len];
    }

    /**
     * Copies all of abuf into a buffer of size len, so len must be at least abuf.length; pos stays
     * 0.
     */
    public Packet(byte[] abuf, int len) {
        buf = new byte[len];
        System.arraycopy(abuf, 0, buf, 0, abuf.length);
    }

    public void putInt(int val) {
        buf[pos++] = (byte) (val >> 24);
        buf[pos++] = (byte) (val >> 16);
        buf[pos++] = (byte) (val >> 8);
        buf[pos++] = (byte) val;
    }

    /**
     * Writes the low 16 bits high byte first, so 0x0100 becomes 0x01, 0x00.
     */
    public void putShort(int val) {
        buf[pos++] = (byte) (val >> 8);
        buf[pos++] = (byte) val;
    }

    public void putByte(int val) {
        buf[pos++] = (byte) val;
    }

    public void putBytes(byte[] abuf, int offset, int len) {
        System.arraycopy(abuf, offset, buf, pos, len);
        pos += len;
    }

    public void putBytes(byte[] abuf) {
        putBytes(abuf, 0, abuf.length);
    }

    /**
     * Returns the capacity of the buffer, not the number of bytes written so far.
     */
    public int length() {
        return buf.length;
    }

    public byte[] getData() {
        return buf;
    }
}
