/*
 * Keeps a session's parameters and a connected flag, and makes connect and disconnect idempotent
 * around the subclass hooks. connected turns true only after doConnect returns, so a throwing
 * doConnect leaves the session disconnected and ready for a retry. Subclasses call checkConnect
 * before doing work, and execute throws UnsupportedOperationException unless a subclass overrides
 * it.
 */
package uyun.hawk.discovery.action.protocol.spi;

import uyun.hawk.discovery.action.protocol.api.Protocol;

/**
 * 会话基类：connect调用doConnect后标记为已连接，disconnect在仍为已连接时调用doDisconnect后标记为未连接.
 */
public abstract class AbstractSession<T extends Protocol> implements Session {

    private final T params;

    private boolean connected;

    public AbstractSession(T params) {
        this.params = params;
    }

    public T getParams() {
        return params;
    }

    @Override
    public void connect() {
        if (connected) {
            return;
        }
        doConnect();
        connected = true;
    }

    @Override
    public void disconnect() {
        if (!connected) {
            return;
        }
        // The finally clears the flag even if doDisconnect throws, so connect can run again.
        try {
            doDisconnect();
        } finally {
            connected = false;
        }
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public String execute(String command) {
        throw new UnsupportedOperationException("此会话不支持执行命令：" + getClass().getSimpleName());
    }

    protected void checkConnect() {
        if (!connected) {
            throw new IllegalStateException("会话未连接：" + params);
        }
    }

    protected abstract void doConnect();

    protected abstract void doDisconnect();
}
