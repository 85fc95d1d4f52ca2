/*
 * Holds the settings for a libvirt connection: the IP field from Const plus username and password
 * fields declared here, registered under the code "libvirt" in PROTOCOL. One constructor takes a
 * generic Protocol and the other sets the three fields directly. The getters read the fields back
 * by the same codes.
 */
package uyun.hawk.discovery.action.protocol.impl.libvirt;

import java.util.ArrayList;
import java.util.List;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadata;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataText;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Const;

public class LibvirtProtocol extends Protocol {
	private static final long serialVersionUID = -7254367323391487004L;

	public static final ProtocolMetadata PROTOCOL;
	public static final ProtocolFieldMetadata FIELD_IP = Const.FIELD_IP;
	/**
	 * The username and password metadata differ only in their final flag, which is false here and
	 * true for the password.
	 */
	public static final ProtocolFieldMetadata FIELD_USER = new ProtocolFieldMetadataText("username", "用户名", true, "",
			128, false);
	public static final ProtocolFieldMetadata FIELD_PASSWORD = new ProtocolFieldMetadataText("password", "密码", true, "",
			128, true);

	static {
		List<ProtocolFieldMetadata> fields = new ArrayList<ProtocolFieldMetadata>();
		fields.add(FIELD_IP);
		fields.add(FIELD_USER);
		fields.add(FIELD_PASSWORD);

		PROTOCOL = new ProtocolMetadata("libvirt", "Libvirt", fields);
	}

	public LibvirtProtocol(Protocol copy) {
		super(copy);
	}

	public LibvirtProtocol(String ip, String user, String password) {
		// Only these three fields are written; this constructor makes no setCode call.
		setField(FIELD_IP.getCode(), ip);
		setField(FIELD_USER.getCode(), user);
		setField(FIELD_PASSWORD.getCode(), password);
	}

	public String getIp() {
		return checkFieldString(FIELD_IP.getCode());
	}

	public String getUsername() {
		return getFieldString(FIELD_USER.getCode());
	}

	public String getPassword() {
		return getFieldString(FIELD_PASSWORD.getCode());
	}
}
