/*
 * Opens a pool of Jedis connections to the host described by a RedisProtocol and reads the server
 * configuration through that pool. doConnect builds the pool, getJedis builds it lazily if connect
 * was skipped, and doDisconnect closes it.
 */
package uyun.hawk.discovery.action.protocol.impl.redis;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

import uyun.hawk.discovery.action.protocol.spi.AbstractSession;

public class RedisSession extends AbstractSession<RedisProtocol> {
	private static final Logger logger = LoggerFactory.getLogger(RedisSession.class);

	private JedisPool pool;

	public RedisSession(RedisProtocol protocol) {
		super(protocol);
	}

	/**
	 * The pool allows 100 connections, keeps at most 10 idle and waits 1000 ms for a free one. A
	 * password that is null or only blanks selects the constructor without authentication.
	 */
	private void createPool() {
		JedisPoolConfig config = new JedisPoolConfig();
		config.setMaxTotal(100);
		config.setMaxWaitMillis(1000);
		config.setMaxIdle(10);
		if (getParams().getPassword() != null && !"".equals(getParams().getPassword().trim())) {
			pool = new JedisPool(config, getParams().getIp(), getParams().getPort(), getParams().getTimeout(),
					getParams().getPassword());
		} else {
			pool = new JedisPool(config, getParams().getIp(), getParams().getPort(), getParams().getTimeout());
		}
		// Borrowing one connection here makes an unreachable host or a rejected password fail
		// during connect rather than on first use; it is given back at once.
		pool.getResource().close();
	}

	/**
	 * CONFIG GET * returns keys and values in one flat list, and pairs are taken from the front.
	 * For example, [maxmemory, 0, port, 6379] gives {maxmemory=0, port=6379}, and an unpaired last
	 * element is dropped.
	 */
	public Map<String, String> getAllConfigList() {
		Map<String, String> configMap = new ConcurrentHashMap<>();
		List<String> configList;
		try (Jedis jedis = getJedis()) {
			configList = jedis.configGet("*");
		}
		while (configList.size() > 1) {
			String configKey = configList.get(0);
			String configVal = configList.get(1);
			configMap.put(configKey, configVal);
			configList.remove(0);
			configList.remove(0);
		}

		return configMap;
	}

	/**
	 * Each Jedis is borrowed from the pool, and callers must close it to give it back.
	 */
	public Jedis getJedis() {
		if (pool == null) {
			createPool();
		}
		return pool.getResource();
	}

	@Override
	protected void doConnect() {
		createPool();
	}

	@Override
	protected void doDisconnect() {
		try {
			pool.close();
		} catch (Exception e) {
			logger.error("关闭redis池失败！", e);
		}
	}
}
