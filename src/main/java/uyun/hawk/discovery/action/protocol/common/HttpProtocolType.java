/*
 * Maps the two HTTP schemes to their default ports; checkByCode matches a scheme name
 * case-insensitively, e.g. "HTTPS" gives https (443), and throws IllegalArgumentException for any
 * other value, null included.
 */
package uyun.hawk.discovery.action.protocol.common;

/**
 * 需要使用http进行协议交互的controller类型
 */
public enum HttpProtocolType {

    http(80),

    https(443);
    private int port;

    HttpProtocolType(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    public static HttpProtocolType checkByCode(String code) {
        for (HttpProtocolType item : HttpProtocolType.values()) {
            if (item.name().equalsIgnoreCase(code)) {
                return item;
            }
        }
        throw new IllegalArgumentException("未知的HTTP协议类型：" + code);
    }
}
