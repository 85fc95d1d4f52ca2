/*
 * Builds Redis sessions for the session framework and reports the shared Redis metadata.
 */
package uyun.hawk.discovery.action.protocol.impl.redis;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Session;
import uyun.hawk.discovery.action.protocol.spi.SessionFactory;

public class RedisSessionFactory implements SessionFactory {

	@Override
	public Session createSession(Protocol protocol) {
		RedisProtocol redisProtocol = null;
		if (protocol instanceof RedisProtocol) {
			redisProtocol = (RedisProtocol) protocol;
		} else {
			redisProtocol = new RedisProtocol(protocol);
		}
		return new RedisSession(redisProtocol);
	}

	@Override
	public ProtocolMetadata getMetadata() {
		return RedisProtocol.PROTOCOL;
	}
}
