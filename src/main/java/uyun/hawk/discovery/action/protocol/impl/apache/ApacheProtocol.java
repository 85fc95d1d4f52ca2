/*
 * Describes how to reach an Apache HTTP server for probing. The static metadata holds only an IP
 * field and a port field, and the getters read those values from the Protocol base class.
 */
package uyun.hawk.discovery.action.protocol.impl.apache;

import java.util.ArrayList;
import java.util.List;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadata;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataNumber;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Const;

public class ApacheProtocol extends Protocol {

	private static final long serialVersionUID = 1L;

	public static final ProtocolMetadata PROTOCOL;

	public static final ProtocolFieldMetadata FIELD_IP = Const.FIELD_IP;

	public static final ProtocolFieldMetadata FIELD_PORT = new ProtocolFieldMetadataNumber("port", "端口", false, 80, 0, 65000);

	static {
		// The field constants are already initialized when this static block runs, because static
		// initializers execute in textual order. No user or password field is registered, since
		// the session fetches its pages without authentication.
		List<ProtocolFieldMetadata> fields = new ArrayList<ProtocolFieldMetadata>();
		fields.add(FIELD_IP);
		fields.add(FIELD_PORT);
		PROTOCOL = new ProtocolMetadata("apache", "APACHE", fields);
	}

	public ApacheProtocol(final Protocol copy) {
		super(copy);
	}

	public String getIp() {
		return checkFieldString(FIELD_IP.getCode());
	}

	public int getPort() {
		return getFieldInteger(FIELD_PORT.getCode(), ((Number) FIELD_PORT.getDefaultValue()).intValue());
	}

}
