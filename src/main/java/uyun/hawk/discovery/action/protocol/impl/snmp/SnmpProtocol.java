/*
 * Defines the SNMP parameter form as field descriptors and reads a configured Protocol's fields
 * back as typed values. The static block collects the twelve descriptors into the metadata with
 * code snmp, and each getter looks up its field by the descriptor's code. Getters that have a
 * fallback use the descriptor's default. The ip and security user go through checkFieldString and
 * so are required, while the two passwords come back null when unset. isV3 decides whether the
 * community or the security fields apply.
 */
package uyun.hawk.discovery.action.protocol.impl.snmp;

import java.util.ArrayList;
import java.util.List;

import org.snmp4j.security.SecurityLevel;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadata;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataEnum;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataNumber;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataText;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.impl.snmp.entity.AuthProtocol;
import uyun.hawk.discovery.action.protocol.impl.snmp.entity.SnmpVersion;
import uyun.hawk.discovery.action.protocol.spi.Const;

/**
 * SNMP协议参数：v1/v2c用团体名，v3用USM用户、认证与加密。
 */
public class SnmpProtocol extends Protocol {

	private static final long serialVersionUID = 1L;

	public static final ProtocolMetadata PROTOCOL;

	public static final ProtocolFieldMetadata FIELD_IP = Const.FIELD_IP;
	public static final ProtocolFieldMetadata FIELD_PORT = new ProtocolFieldMetadataNumber("port", "端口", false, 161, 1,
			65535);
	public static final ProtocolFieldMetadata FIELD_VERSION = new ProtocolFieldMetadataEnum("version", "版本", "v2c",
			new String[] { "v1", "v2c", "v3" });
	public static final ProtocolFieldMetadata FIELD_COMMUNITY = new ProtocolFieldMetadataText("community", "团体名", true,
			"public", 128, true);
	public static final ProtocolFieldMetadata FIELD_TIMEOUT = Const.FIELD_TIMEOUT;
	public static final ProtocolFieldMetadata FIELD_RETRIES = new ProtocolFieldMetadataNumber("retries", "重试次数", true, 1,
			0, 10);
	/**
	 * The allowed values are SNMP4J's level names except undefined, and the default is authPriv;
	 * getSecurityLevel matches them ignoring case.
	 */
	public static final ProtocolFieldMetadata FIELD_SECURITY_LEVEL = new ProtocolFieldMetadataEnum("securityLevel",
			"安全级别", SecurityLevel.authPriv.name(), new String[] { SecurityLevel.noAuthNoPriv.name(),
					SecurityLevel.authNoPriv.name(), SecurityLevel.authPriv.name() });
	public static final ProtocolFieldMetadata FIELD_SECURITY_USER = new ProtocolFieldMetadataText("securityUser", "用户名",
			true, null, 128, false);
	public static final ProtocolFieldMetadata FIELD_AUTH_PROTOCOL = new ProtocolFieldMetadataEnum("authProtocol",
			"认证协议", AuthProtocol.SHA.name(), new String[] { AuthProtocol.MD5.name(), AuthProtocol.SHA.name() });
	public static final ProtocolFieldMetadata FIELD_AUTH_PASSWORD = new ProtocolFieldMetadataText("authPassword",
			"认证密码", true, null, 128, true);
	/**
	 * SnmpTarget maps DES to PrivDES and AES to PrivAES128, ignoring case, and throws for any
	 * other name.
	 */
	public static final ProtocolFieldMetadata FIELD_PRIV_PROTOCOL = new ProtocolFieldMetadataEnum("privProtocol",
			"加密协议", "AES", new String[] { "DES", "AES" });
	public static final ProtocolFieldMetadata FIELD_PRIV_PASSWORD = new ProtocolFieldMetadataText("privPassword",
			"加密密码", true, null, 128, true);

	static {
		// The list order is the field order handed to the metadata.
		List<ProtocolFieldMetadata> fields = new ArrayList<>();
		fields.add(FIELD_IP);
		fields.add(FIELD_PORT);
		fields.add(FIELD_VERSION);
		fields.add(FIELD_COMMUNITY);
		fields.add(FIELD_TIMEOUT);
		fields.add(FIELD_RETRIES);
		fields.add(FIELD_SECURITY_LEVEL);
		fields.add(FIELD_SECURITY_USER);
		fields.add(FIELD_AUTH_PROTOCOL);
		fields.add(FIELD_AUTH_PASSWORD);
		fields.add(FIELD_PRIV_PROTOCOL);
		fields.add(FIELD_PRIV_PASSWORD);
		PROTOCOL = new ProtocolMetadata("snmp", "SNMP", fields);
	}

	/**
	 * Takes its code and fields from an existing Protocol through the Protocol copy constructor,
	 * so a generic Protocol can be read through these getters.
	 */
	public SnmpProtocol(Protocol copy) {
		super(copy);
	}

	public String getIp() {
		// checkFieldString throws IllegalArgumentException naming the field when it is unset,
		// while an empty string passes, as ProtocolTest shows.
		return checkFieldString(FIELD_IP.getCode());
	}

	public int getPort() {
		// Falls back to the descriptor's default when unset; a text value such as "3307" comes
		// back as 3307, as ProtocolTest shows.
		return getFieldInteger(FIELD_PORT.getCode(), ((Number) FIELD_PORT.getDefaultValue()).intValue());
	}

	/**
	 * The name as given; SnmpSession checks it with SnmpVersion.checkByName.
	 */
	public String getVersion() {
		return getFieldString(FIELD_VERSION.getCode(), (String) FIELD_VERSION.getDefaultValue());
	}

	/**
	 * Ignores case, so v3 and V3 both count; v1, v2c or any unknown name give false.
	 */
	public boolean isV3() {
		return SnmpVersion.V3.name().equalsIgnoreCase(getVersion());
	}

	public String getCommunity() {
		return getFieldString(FIELD_COMMUNITY.getCode(), (String) FIELD_COMMUNITY.getDefaultValue());
	}

	public int getTimeout() {
		return getFieldInteger(FIELD_TIMEOUT.getCode(), ((Number) FIELD_TIMEOUT.getDefaultValue()).intValue());
	}

	public int getRetries() {
		return getFieldInteger(FIELD_RETRIES.getCode(), ((Number) FIELD_RETRIES.getDefaultValue()).intValue());
	}

	/**
	 * Case-insensitive name of SNMP4J's level; an unknown name throws IllegalArgumentException.
	 */
	public SecurityLevel getSecurityLevel() {
		String level = getFieldString(FIELD_SECURITY_LEVEL.getCode(), (String) FIELD_SECURITY_LEVEL.getDefaultValue());
		// Example: authnopriv matches authNoPriv; undefined is skipped here, so it fails like any
		// unknown name and reaches the throw.
		for (SecurityLevel item : SecurityLevel.values()) {
			if (item != SecurityLevel.undefined && item.name().equalsIgnoreCase(level)) {
				return item;
			}
		}
		throw new IllegalArgumentException(String.format("不存在的SecurityLevel值[%s]", level));
	}

	public String getSecurityUser() {
		// Required like the ip: an unset user throws instead of falling back.
		return checkFieldString(FIELD_SECURITY_USER.getCode());
	}

	public AuthProtocol getAuthProtocol() {
		return AuthProtocol.check(getFieldString(FIELD_AUTH_PROTOCOL.getCode(),
				(String) FIELD_AUTH_PROTOCOL.getDefaultValue()));
	}

	public String getAuthPassword() {
		// There is no default, so an unset password comes back null; SnmpTarget uses it only from
		// authNoPriv on.
		return getFieldString(FIELD_AUTH_PASSWORD.getCode());
	}

	public String getPrivProtocol() {
		return getFieldString(FIELD_PRIV_PROTOCOL.getCode(), (String) FIELD_PRIV_PROTOCOL.getDefaultValue());
	}

	public String getPrivPassword() {
		// Null when unset; SnmpTarget uses it only for authPriv.
		return getFieldString(FIELD_PRIV_PASSWORD.getCode());
	}
}
