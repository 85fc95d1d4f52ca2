/*
 * Lists the two supported remote command-line protocols with their standard ports, which
 * CcliProtocol.getPort uses when no port is set.
 */
package uyun.hawk.discovery.action.protocol.impl.ccli;

public enum CcliProtocolType {
    telnet(23),
    ssh(22);

    private int port;

    CcliProtocolType(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    /**
     * Names match ignoring case, so "SSH" gives ssh; null or any other text throws.
     */
    public static CcliProtocolType checkByCode(String code) {
        for (CcliProtocolType item : values())
            if (item.name().equalsIgnoreCase(code)) {
                return item;
            }
        throw new IllegalArgumentException("未知的计算机Telnet/SSH协议类型：" + code);
    }
}
