/*
 * Describes the WMI protocol: the static metadata lists ip, user and password, reusing the shared
 * definitions from Const, and instances keep those values under their field codes with getters to
 * read them back. The namespace is not a stored field; getNamespace always returns the fixed CIMV2
 * namespace, which WmiSession.connect() uses by default.
 */
package uyun.hawk.discovery.action.protocol.impl.wmi;

import java.util.ArrayList;
import java.util.List;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadata;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataNumber;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Const;

public class WmiProtocol extends Protocol {
	private static final long serialVersionUID = 1L;

	public static final ProtocolMetadata PROTOCOL;

	public static final ProtocolFieldMetadata FIELD_IP = Const.FIELD_IP;
	public static final ProtocolFieldMetadata FIELD_USER = Const.FIELD_USER;
	public static final ProtocolFieldMetadata FIELD_PASSWORD = Const.FIELD_PASSWORD;
	/**
	 * Not part of the PROTOCOL field list, which holds ip, user and password only.
	 */
	public static final ProtocolFieldMetadata FIELD_TIMEOUT = new ProtocolFieldMetadataNumber("timeout", "超时(ms)", false, 3000,
			50, 5000);

	static {
		List<ProtocolFieldMetadata> fields = new ArrayList<ProtocolFieldMetadata>();
		fields.add(FIELD_IP);
		fields.add(FIELD_USER);
		fields.add(FIELD_PASSWORD);
		PROTOCOL = new ProtocolMetadata("wmi", "WMI", fields);
	}

	public WmiProtocol(Protocol copy) {
		super(copy);
	}

	/**
	 * Sets the code and the three credential fields that WmiSession reads when connecting and when
	 * running its command script.
	 */
	public WmiProtocol(String ip, String user, String password) {
		setCode(PROTOCOL.getCode());
		setField(FIELD_IP.getCode(), ip);
		setField(FIELD_USER.getCode(), user);
		setField(FIELD_PASSWORD.getCode(), password);
	}

	public String getIp() {
		return this.checkFieldString(FIELD_IP.getCode());
	}

	public String getUsername() {
		return this.checkFieldString(FIELD_USER.getCode());
	}

	public String getPassword() {
		return this.checkFieldString(FIELD_PASSWORD.getCode());
	}

	public String getNamespace() {
		return "root\\CIMV2";
	}

}
