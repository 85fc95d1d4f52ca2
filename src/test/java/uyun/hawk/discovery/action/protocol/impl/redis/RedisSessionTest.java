/*
 * Tests the Redis session against two local Redis servers: one on 6379 without a password and one
 * on 16380 that requires PASSWORD. Each session is connected, read repeatedly through
 * getAllConfigList, used for a set and get through a borrowed Jedis, and then disconnected. A
 * wrong password has to fail already in connect.
 */
package uyun.hawk.discovery.action.protocol.impl.redis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.exceptions.JedisException;
import uyun.hawk.discovery.action.protocol.api.Protocol;

/** Job 22: the machine's Redis (6379, no password) and the one .ci/parts/services.sh starts with a password (16380). */
class RedisSessionTest {
    static final String HOST = System.getProperty("redis.host", "127.0.0.1");
    static final String PASSWORD = "ci-redis-pw";

    static RedisSession session(int port, String password) {
        Protocol protocol = new Protocol();
        protocol.setField("ip", HOST);
        protocol.setField("port", port);
        protocol.setField("password", password);
        return (RedisSession) new RedisSessionFactory().createSession(protocol);
    }

    @Test
    void readsConfigWithAndWithoutPassword() {
        // A null password for the open server; the second element uses the server that requires
        // one.
        for (RedisSession session : new RedisSession[] {session(6379, null), session(16380, PASSWORD)}) {
            session.connect();
            try {
                // as many calls as the pool has connections: each gives its connection back
                for (int i = 0; i < 100; i++) {
                    // The port reported by the server's config must match the port the session was
                    // built with, for example 16380 for the second server.
                    assertEquals(String.valueOf(session.getParams().getPort()), session.getAllConfigList().get("port"));
                }
                try (Jedis jedis = session.getJedis()) {
                    jedis.set("hawk:redis", "ok");
                    assertEquals("ok", jedis.get("hawk:redis"));
                }
            } finally {
                session.disconnect();
            }
        }
    }

    @Test
    void wrongPasswordFailsInConnect() {
        // The password is checked in connect itself, so the refusal arrives there as a
        // JedisException and not from a later command.
        assertThrows(JedisException.class, () -> session(16380, "wrong").connect());
    }
}
