/*
 * Defines the WebLogic connection settings (address, port, user, password and timeout) as fields
 * in the base Protocol map, with static metadata listing them in that order under the code
 * "weblogic". The constructor writes the first four fields but not the timeout. As a result,
 * getTimeout returns the metadata default unless the value came in through a copied Protocol.
 */
package uyun.hawk.discovery.action.protocol.impl.weblogic;

import java.util.ArrayList;
import java.util.List;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadata;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataNumber;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataText;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Const;

public class WebLogicProtocol extends Protocol {

	private static final long serialVersionUID = 1L;

	public static final ProtocolMetadata PROTOCOL;
	public static final ProtocolFieldMetadata FIELD_IP = Const.FIELD_IP;
	/**
	 * The port ranges from 0 to 65000 and defaults to 7001 when none is stored.
	 */
	public static final ProtocolFieldMetadata FIELD_PORT = new ProtocolFieldMetadataNumber("port", "端口", false, 7001, 0, 65000);
	public static final ProtocolFieldMetadata FIELD_USER = Const.FIELD_USER;
	/**
	 * The password field is declared here with its own text settings rather than reused from
	 * Const.
	 */
	public static final ProtocolFieldMetadata FIELD_PASSWORD = new ProtocolFieldMetadataText("password", "密码", true, "", 128, true);
	public static final ProtocolFieldMetadata FIELD_TIMEOUT = Const.FIELD_TIMEOUT;

	static {
		// The list is built after the field constants above because static initializers run in
		// textual order.
		List<ProtocolFieldMetadata> fields = new ArrayList<>();
		fields.add(FIELD_IP);
		fields.add(FIELD_PORT);
		fields.add(FIELD_USER);
		fields.add(FIELD_PASSWORD);
		fields.add(FIELD_TIMEOUT);
		PROTOCOL = new ProtocolMetadata("weblogic", "WEBLOGIC", fields);
	}

	public WebLogicProtocol(Protocol copy) {
		super(copy);
	}

	public WebLogicProtocol(String ip, int port, String user, String password) {
		setCode(PROTOCOL.getCode());
		setField(FIELD_IP.getCode(), ip);
		setField(FIELD_PORT.getCode(), port);
		setField(FIELD_USER.getCode(), user);
		setField(FIELD_PASSWORD.getCode(), password);
	}
	
	public String getIp() {
		return checkFieldString(FIELD_IP.getCode());
	}
	
	public int getPort() {
		return getFieldInteger(FIELD_PORT.getCode(), ((Number)FIELD_PORT.getDefaultValue()).intValue());
	}
	
	public String getUsername() {
		return checkFieldString(FIELD_USER.getCode());
	}
	
	public String getPassword() {
		return checkFieldString(FIELD_PASSWORD.getCode());
	}
	
	public int getTimeout() {
		// Falls back to the timeout field's default, which is the only value an instance built by
		// the four-argument constructor has.
		return getFieldInteger(FIELD_TIMEOUT.getCode(), ((Number)FIELD_TIMEOUT.getDefaultValue()).intValue());
	}
	
}
