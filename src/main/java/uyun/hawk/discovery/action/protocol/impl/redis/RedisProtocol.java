/*
 * Describes the Redis connection settings as field metadata and wraps a generic Protocol so those
 * settings can be read through typed getters. The static block builds PROTOCOL once from the four
 * field constants, in the order ip, port, password, timeout, and each getter looks its value up by
 * that field's code.
 */
package uyun.hawk.discovery.action.protocol.impl.redis;

import java.util.ArrayList;
import java.util.List;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadata;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataNumber;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataText;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Const;

public class RedisProtocol extends Protocol {

	private static final long serialVersionUID = 1L;

	public static final ProtocolMetadata PROTOCOL;

	public static final ProtocolFieldMetadata FIELD_IP = Const.FIELD_IP;
	/**
	 * getPort casts this field's default value to Number, so the default given here must stay
	 * numeric.
	 */
	public static final ProtocolFieldMetadata FIELD_PORT = new ProtocolFieldMetadataNumber("port", "端口", false, 6379, 0,
			65000);
	public static final ProtocolFieldMetadata FIELD_PASSWORD = new ProtocolFieldMetadataText("password", "密码", true, "",
			128, true);
	public static final ProtocolFieldMetadata FIELD_TIMEOUT = Const.FIELD_TIMEOUT;

	static {
		List<ProtocolFieldMetadata> fields = new ArrayList<>();
		fields.add(FIELD_IP);
		fields.add(FIELD_PORT);
		fields.add(FIELD_PASSWORD);
		fields.add(FIELD_TIMEOUT);
		PROTOCOL = new ProtocolMetadata("redis", "REDIS", fields);
	}

	/**
	 * Copies the fields of an existing Protocol; the session factory uses this for protocols that
	 * are not already of this type.
	 */
	public RedisProtocol(Protocol copy) {
		super(copy);
	}

	/**
	 * Timeout is not stored here, so getTimeout returns the FIELD_TIMEOUT default that it passes
	 * to getFieldInteger.
	 */
	public RedisProtocol(String ip, int port, String password) {
		setCode(PROTOCOL.getCode());
		setField(FIELD_IP.getCode(), ip);
		setField(FIELD_PORT.getCode(), port);
		setField(FIELD_PASSWORD.getCode(), password);
	}

	public String getIp() {
		return checkFieldString(FIELD_IP.getCode());
	}

	public int getPort() {
		return getFieldInteger(FIELD_PORT.getCode(), ((Number) FIELD_PORT.getDefaultValue()).intValue());
	}

	public String getPassword() {
		return getFieldString(FIELD_PASSWORD.getCode());
	}

	public int getTimeout() {
		return getFieldInteger(FIELD_TIMEOUT.getCode(), ((Number) FIELD_TIMEOUT.getDefaultValue()).intValue());
	}
}
