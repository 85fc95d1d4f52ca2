/*
 * Small network helpers: a TCP reachability probe and HTTP base-URL building.
 */
package uyun.hawk.discovery.common.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 网络工具.
 */
public class NetUtil {

    private NetUtil() {
    }

    /**
     * 在超时时间内能否建立到ip:port的TCP连接.
     */
    public static boolean pingTcp(String ip, int port, int timeoutMs) {
        // try-with-resources closes the socket either way; an unresolvable host, an out-of-range
        // port or a negative timeout all end in false.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, port), timeoutMs);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    public static String getHttpUrl(String scheme, String ip, int port) {
        return scheme + "://" + ip + ":" + port;
    }
}
