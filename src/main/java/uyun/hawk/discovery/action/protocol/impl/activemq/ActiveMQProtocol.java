/*
 * Describes the connection parameters for probing an ActiveMQ broker over HTTP: a static metadata
 * record lists IP, port, user and password fields, and typed getters read those values from the
 * Protocol base class. Sessions receive an instance built from any Protocol through the copy
 * constructor.
 */
package uyun.hawk.discovery.action.protocol.impl.activemq;

import java.util.ArrayList;
import java.util.List;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadata;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataNumber;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataText;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Const;

public class ActiveMQProtocol extends Protocol {

	private static final long serialVersionUID = 1L;

	public static final ProtocolMetadata PROTOCOL;

	public static final ProtocolFieldMetadata FIELD_IP = Const.FIELD_IP;

	public static final ProtocolFieldMetadata FIELD_PORT = new ProtocolFieldMetadataNumber("port", "端口", false, 8161, 0, 65000);

	public static final ProtocolFieldMetadata FIELD_USER = Const.FIELD_USER;

	public static final ProtocolFieldMetadata FIELD_PASSWORD = new ProtocolFieldMetadataText("password", "密码", true, "", 128, true);

	static {
		// Static initializers run in textual order, so the four field constants above are already
		// set when this list is filled. The list order is the order in which the fields are
		// registered in the metadata.
		List<ProtocolFieldMetadata> fields = new ArrayList<ProtocolFieldMetadata>();
		fields.add(FIELD_IP);
		fields.add(FIELD_PORT);
		fields.add(FIELD_USER);
		fields.add(FIELD_PASSWORD);
		PROTOCOL = new ProtocolMetadata("activemq", "ACTIVEMQ", fields);
	}

	public ActiveMQProtocol(final Protocol copy) {
		super(copy);
	}

	public String getIp() {
		return checkFieldString(FIELD_IP.getCode());
	}

	public int getPort() {
		return getFieldInteger(FIELD_PORT.getCode(), ((Number) FIELD_PORT.getDefaultValue()).intValue());
	}

	public String getUsername() {
		return checkFieldString(FIELD_USER.getCode());
	}

	public String getPassword() {
		return checkFieldString(FIELD_PASSWORD.getCode());
	}

}
