/*
 * Describes the WebSphere discovery protocol: a static ProtocolMetadata lists its seven fields,
 * and each instance stores values under those field codes through the inherited Protocol field
 * store. Instances are made either by copying another Protocol or from connection values, and
 * typed getters read the values back by code; port and timeout fall back to the defaults declared
 * on their field metadata.
 */
package uyun.hawk.discovery.action.protocol.impl.websphere;

import java.util.ArrayList;
import java.util.List;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadata;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataNumber;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataText;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Const;

public class WebSphereProtocol extends Protocol {
	private static final long serialVersionUID = 1L;

	/**
	 * Assigned in the static block below, after every FIELD_ constant it lists has been
	 * initialised; Java runs static initialisers in source order, so moving the block above the
	 * fields would put nulls into the list.
	 */
	public static final ProtocolMetadata PROTOCOL;

	public static final ProtocolFieldMetadata FIELD_IP = Const.FIELD_IP;
	public static final ProtocolFieldMetadata FIELD_PORT = new ProtocolFieldMetadataNumber("port", "控制台端口", false, 7001, 0,
			65000);
	public static final ProtocolFieldMetadata FIELD_USER = new ProtocolFieldMetadataText("consoleUsername", "控制台用户名", false, "",
			128, false);
	public static final ProtocolFieldMetadata FIELD_PASSWORD = new ProtocolFieldMetadataText("consolePassword", "控制台密码", true,
			"", 128, true);
	public static final ProtocolFieldMetadata FIELD_HOST_USER = new ProtocolFieldMetadataText("hostUsername", "部署主机用户名", false,
			"", 128, false);
	public static final ProtocolFieldMetadata FIELD_HOST_PASSWORD = new ProtocolFieldMetadataText("hostPassword", "部署主机密码", true,
			"", 128, true);
	public static final ProtocolFieldMetadata FIELD_TIMEOUT = Const.FIELD_TIMEOUT;

	static {
		List<ProtocolFieldMetadata> fields = new ArrayList<ProtocolFieldMetadata>();
		fields.add(FIELD_IP);
		fields.add(FIELD_PORT);
		fields.add(FIELD_USER);
		fields.add(FIELD_PASSWORD);
		fields.add(FIELD_TIMEOUT);
		fields.add(FIELD_HOST_USER);
		fields.add(FIELD_HOST_PASSWORD);
		PROTOCOL = new ProtocolMetadata("websphere", "WEBSPHERE", fields);
	}

	public WebSphereProtocol(Protocol copy) {
		super(copy);
	}

	/**
	 * Sets the protocol code plus ip, port, console user and console password; the host
	 * credentials and timeout are not set by this constructor.
	 */
	public WebSphereProtocol(String ip, int port, String user, String password, String serverName) {
		setCode(PROTOCOL.getCode());
		setField(FIELD_IP.getCode(), ip);
		setField(FIELD_PORT.getCode(), port);
		setField(FIELD_USER.getCode(), user);
		setField(FIELD_PASSWORD.getCode(), password);
	}

	public String getIp() {
		return this.checkFieldString(FIELD_IP.getCode());
	}

	public int getPort() {
		// The value declared on FIELD_PORT (7001) is passed as the fallback, read through Number
		// so the boxed type of the default does not matter.
		return this.getFieldInteger(FIELD_PORT.getCode(), ((Number) FIELD_PORT.getDefaultValue()).intValue());
	}

	public String getUsername() {
		return this.checkFieldString(FIELD_USER.getCode());
	}

	public String getPassword() {
		return this.checkFieldString(FIELD_PASSWORD.getCode());
	}

	public String getHostUserName() {
		return this.checkFieldString(FIELD_HOST_USER.getCode());
	}

	public String getHostPassword() {
		return this.checkFieldString(FIELD_HOST_PASSWORD.getCode());
	}

	public int getTimeout() {
		return this.getFieldInteger(FIELD_TIMEOUT.getCode(), ((Number) FIELD_TIMEOUT.getDefaultValue()).intValue());
	}
}
