/*
 * The lifecycle of a protocol connection: connect, run commands through execute, then disconnect.
 */
package uyun.hawk.discovery.action.protocol.spi;

/**
 * 协议会话：连接目标、执行命令并断开.
 */
public interface Session {

    void connect();

    void disconnect();

    boolean isConnected();

    String execute(String command);
}
