/*
 * Creates a session for the given protocol parameters and exposes the field metadata that
 * describes those parameters.
 */
package uyun.hawk.discovery.action.protocol.spi;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;

/**
 * 会话工厂：由发现引擎通过ServiceLoader加载，按协议参数创建会话.
 */
public interface SessionFactory {

    Session createSession(Protocol protocol);

    ProtocolMetadata getMetadata();
}
