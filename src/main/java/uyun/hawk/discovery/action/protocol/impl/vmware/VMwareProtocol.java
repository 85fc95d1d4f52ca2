/*
 * Describes the connection settings for a VMware endpoint (scheme, address, port, user and
 * password) as named fields stored in the base Protocol. The static metadata lists these five
 * fields in display order under the code "vmware". The constructors write values under the same
 * field codes that the getters later read back, so each field's code is the key that ties
 * metadata, setters and getters together.
 */
package uyun.hawk.discovery.action.protocol.impl.vmware;

import java.util.ArrayList;
import java.util.List;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadata;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataEnum;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataNumber;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.common.HttpProtocolType;
import uyun.hawk.discovery.action.protocol.spi.Const;

public class VMwareProtocol extends Protocol {

	private static final long serialVersionUID = -2746716465523273017L;

	public static final ProtocolMetadata PROTOCOL_META;
	/**
	 * The scheme is limited to http or https and defaults to https; getProtocol falls back to this
	 * default when no value was stored.
	 */
	public static final ProtocolFieldMetadata FIELD_PROTOCOL = // 连接协议
			new ProtocolFieldMetadataEnum("protocol", "连接协议", HttpProtocolType.https.name(),
					new String[] { HttpProtocolType.http.name(), HttpProtocolType.https.name() });
	public static final ProtocolFieldMetadata FIELD_IP = Const.FIELD_IP;
	/**
	 * The port accepts 0 to 65000 and defaults to the https port; getPort uses this default only
	 * when the stored field map has no port.
	 */
	public static final ProtocolFieldMetadata FIELD_PORT = new ProtocolFieldMetadataNumber("port", "端口", false,
			HttpProtocolType.https.getPort(), 0, 65000);
	public static final ProtocolFieldMetadata FIELD_USER = Const.FIELD_USER;
	public static final ProtocolFieldMetadata FIELD_PASSWORD = Const.FIELD_PASSWORD;

	static {
		// Static initializers run in textual order, so the field constants above are already set
		// when this list is built; moving them below this block would put nulls into the metadata.
		List<ProtocolFieldMetadata> fields = new ArrayList<ProtocolFieldMetadata>();
		fields.add(FIELD_PROTOCOL);
		fields.add(FIELD_IP);
		fields.add(FIELD_PORT);
		fields.add(FIELD_USER);
		fields.add(FIELD_PASSWORD);
		PROTOCOL_META = new ProtocolMetadata("vmware", "VMware", fields);
	}

	/**
	 * Wraps an existing generic Protocol; the session factory uses it when it receives a plain
	 * Protocol.
	 */
	public VMwareProtocol(Protocol copy) {
		super(copy);
	}

	/**
	 * Uses the http port with ssl off, so new VMwareProtocol(ip, user, pw) stores the scheme
	 * "http" and HttpProtocolType.http's port.
	 */
	public VMwareProtocol(String ip, String user, String password) {
		this(false, ip, HttpProtocolType.http.getPort(), user, password);
	}

	public VMwareProtocol(String ip, int port, String user, String password) {
		this(false, ip, port, user, password);
	}

	public VMwareProtocol(boolean ssl, String ip, int port, String user, String password) {
		setCode(PROTOCOL_META.getCode());
		// Stores the scheme as the enum's name, the same form getProtocol parses back through
		// checkByCode.
		setField(FIELD_PROTOCOL.getCode(), ssl ? HttpProtocolType.https.name() : HttpProtocolType.http.name());
		setField(FIELD_IP.getCode(), ip);
		setField(FIELD_PORT.getCode(), port);
		setField(FIELD_USER.getCode(), user);
		setField(FIELD_PASSWORD.getCode(), password);
	}

	public HttpProtocolType getProtocol() {
		return HttpProtocolType
				.checkByCode(getFieldString(FIELD_PROTOCOL.getCode(), FIELD_PROTOCOL.getDefaultValue().toString()));
	}

	/**
	 * Address, user and password are read through checkFieldString with no default, unlike port
	 * and scheme.
	 */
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
