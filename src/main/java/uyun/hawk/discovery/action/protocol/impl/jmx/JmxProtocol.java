/*
 * Describes the JMX connection settings as protocol fields and reads them back as typed values.
 * The field metadata objects supply the codes that the constructor writes with setField and that
 * the getters read, and PROTOCOL groups them under the code "jmx". IP, user, password and timeout
 * are shared from Const; only port is defined here.
 */
package uyun.hawk.discovery.action.protocol.impl.jmx;

import java.util.ArrayList;
import java.util.List;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadata;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataNumber;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Const;

public class JmxProtocol extends Protocol {
	private static final long serialVersionUID = 1L;

	public static final ProtocolMetadata PROTOCOL;
	public static final ProtocolFieldMetadata FIELD_IP = Const.FIELD_IP;
	public static final ProtocolFieldMetadata FIELD_USER = Const.FIELD_USER;
	public static final ProtocolFieldMetadata FIELD_PASSWORD = Const.FIELD_PASSWORD;
	public static final ProtocolFieldMetadata FIELD_TIMEOUT = Const.FIELD_TIMEOUT;
	public static final ProtocolFieldMetadata FIELD_PORT = new ProtocolFieldMetadataNumber("port", "端口", false, 0, 0,
			65000);

	static {
		// Static initializers run in textual order, so the FIELD_ constants above are already
		// assigned here; moving this block above them would put nulls in the list.
		List<ProtocolFieldMetadata> fields = new ArrayList<ProtocolFieldMetadata>();
		fields.add(FIELD_IP);
		fields.add(FIELD_USER);
		fields.add(FIELD_PASSWORD);
		fields.add(FIELD_TIMEOUT);
		fields.add(FIELD_PORT);

		PROTOCOL = new ProtocolMetadata("jmx", "JMX", fields);
	}

	public JmxProtocol(Protocol copy) {
		super(copy);
	}

	public JmxProtocol(String ip, int port, String user, String password) {
		// The timeout is not set here, so getTimeout falls back to the default in FIELD_TIMEOUT's
		// metadata.
		setCode(PROTOCOL.getCode());

		setField(FIELD_PORT.getCode(), port);
		setField(FIELD_IP.getCode(), ip);
		setField(FIELD_USER.getCode(), user);
		setField(FIELD_PASSWORD.getCode(), password);
	}

	public String getIp() {
		return checkFieldString(FIELD_IP.getCode());
	}

	public int getPort() {
		// If no port is stored, the default taken from FIELD_PORT's metadata is returned,
		// converted through Number to an int.
		return getFieldInteger(FIELD_PORT.getCode(), ((Number) FIELD_PORT.getDefaultValue()).intValue());
	}

	public int getTimeout() {
		return getFieldInteger(FIELD_TIMEOUT.getCode(), ((Number) FIELD_TIMEOUT.getDefaultValue()).intValue());
	}

	public String getUsername() {
		return getFieldString(FIELD_USER.getCode());
	}

	public String getPassword() {
		return getFieldString(FIELD_PASSWORD.getCode());
	}
}
