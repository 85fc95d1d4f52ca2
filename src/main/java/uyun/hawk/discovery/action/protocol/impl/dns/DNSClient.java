/*
 * Sends a single DNS query over UDP and returns the response code from the reply header. query
 * builds the request with makeQueryPacket and makeQueryName, which write into a Packet, then
 * checks that the reply carries the same id. The id counter is static, so every instance shares
 * it. getErrorMsg turns a response code into a message.
 */
package uyun.hawk.discovery.action.protocol.impl.dns;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

import javax.naming.CommunicationException;
import javax.naming.NamingException;

/**
 *
 * DNS客户端
 *
 */
public class DNSClient {

    /**
     * Indexed by response code, 0 through 5; getErrorMsg returns a generic message for any other
     * code.
     */
    public static final String rcodeDescription[] = {
            "成功",
            "协议格式错误",
            "DNS服务失败",
            "域名没有发现",
            "查询类型不支持",
            "DNS服务拒绝"
    };

    public static final int DEFAULT_PORT = 53;
    /**
     * Shared by all instances and incremented per query to tag each request; it wraps within the
     * header's 16 bits.
     */
    private static int id = 0;

    public int query(String dnsServer, int port, int timeout, String hostName) throws SocketException, IOException, NamingException {
        DatagramSocket udp = new DatagramSocket();

        int reqId = makeNewId();
        Packet reqData = makeQueryPacket(reqId, hostName, true);
        DatagramPacket reqPacket = new DatagramPacket(reqData.getData(), reqData.length());
        // 512 bytes is the classic UDP DNS message limit; a longer reply is cut to that size on
        // receive.
        DatagramPacket respacket = new DatagramPacket(new byte[512], 512);

        try {
            udp.connect(new InetSocketAddress(dnsServer, port));
            udp.send(reqPacket);
            // The timeout is in milliseconds and is set before receive; a silent server ends in
            // SocketTimeoutException, which DnsSession maps to 0.
            udp.setSoTimeout(timeout);
            udp.receive(respacket);
        } finally {
            // The socket is closed even when connect, send or receive throws.
            udp.disconnect();
            udp.close();
        }

        Header h = new Header(respacket.getData(), respacket.getLength());
        if (reqId != h.id) {
            throw new CommunicationException("DNS错误:ID不匹配");
        }
        if (h.query) {
            throw new CommunicationException("DNS错误:不是回应消息");

        }

        return h.rcode;
    }

    public String getErrorMsg(int code) {
        if (code >= 0 && code <= rcodeDescription.length - 1) {
            return rcodeDescription[code];
        } else {
            return "未知错误";
        }
    }

    private int makeNewId() {
        // Advances the shared counter and masks it to 16 bits, so the first id is 1 and 65535
        // wraps to 0.
        return id = (id + 1) & 0xffff;
    }

    public Packet makeQueryPacket(int id, String hostName, boolean recursion) {
        byte[] buf = makeQueryName(hostName);
        // A 12-byte header, the encoded name, then 4 bytes of type and class; for "a.bc" the name
        // takes 6 bytes, so the packet is 22 bytes in all.
        int len = 12 + buf.length + 4;
        Packet packet = new Packet(len);

        // 0x0100: recursion desired flag
        char flags = recursion ? (char) 0x0100 : 0x0000;
        packet.putShort(id);
        packet.putShort(flags);
        packet.putShort(1);
        packet.putShort(0);
        // One int writes both the authority and additional record counts as zero.
        packet.putInt(0);
        packet.putBytes(buf);
        // Question type 1 (A record) and class 1 (Internet).
        packet.putShort(1);
        packet.putShort(1);
        return packet;
    }

    private byte[] makeQueryName(String hostName) {
        if (hostName.endsWith(".")) {
            hostName = hostName.substring(0, hostName.length() - 1);
        }
        Packet packet = new Packet(hostName.length() + 2);
        String tokens[] = hostName.split("\\.");
        for (int i = 0; i < tokens.length; i++) {
            byte[] buf;
            try {
                buf = tokens[i].getBytes("ISO-8859-1");
                packet.putByte(buf.length);
                packet.putBytes(buf);
            } catch (UnsupportedEncodingException e) {
            }
        }
        packet.putByte(0);
        return packet.getData();
    }

    public static void main(String[] args) throws SocketException, IOException, NamingException {
        DNSClient client = new DNSClient();
        System.out.println(client.query("192.168.14.252", DEFAULT_PORT, 1000, "www.sina.com.cn"));
    }

}
