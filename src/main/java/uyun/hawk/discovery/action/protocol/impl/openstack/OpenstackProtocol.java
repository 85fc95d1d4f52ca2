/*
 * Describes an OpenStack Keystone connection as a Protocol whose values are stored by field code.
 * The static field descriptors double as the schema: the static block gathers them, in display
 * order, into PROTOCOL under the code "openstack". Constructors tag the instance with that code
 * and write each value under its descriptor's code. Getters read the values back by the same
 * codes, and only the port has a fallback to its descriptor default.
 */
package uyun.hawk.discovery.action.protocol.impl.openstack;

import java.util.ArrayList;
import java.util.List;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadata;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataEnum;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataNumber;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataText;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Const;

public class OpenstackProtocol extends Protocol {
	private static final long serialVersionUID = 1L;

	public final static ProtocolMetadata PROTOCOL;

	public final static ProtocolFieldMetadata FIELD_IP = Const.FIELD_IP;
	/**
	 * The default 35357 is what the four-argument constructor stores and what getPort returns when
	 * no port is present.
	 */
	public final static ProtocolFieldMetadata FIELD_PORT = new ProtocolFieldMetadataNumber("port", "端口", false, 35357, 0, 65000);
	/**
	 * The default "v2.0" is stored by the short constructor; OpenstackSession copies whichever
	 * value is present into its keystoneVersion on connect.
	 */
	public final static ProtocolFieldMetadataEnum FIELD_VERSION = new ProtocolFieldMetadataEnum("version", "Keystone API版本", "v2.0", new String[] { "v2.0", "v3" });
	public final static ProtocolFieldMetadata FIELD_TENANT = new ProtocolFieldMetadataText("tenant", "租户名", false, "", 128, false);
	public final static ProtocolFieldMetadata FIELD_USER = Const.FIELD_USER;
	public final static ProtocolFieldMetadata FIELD_PASSWORD = new ProtocolFieldMetadataText("password", "密码", true, "", 128, true);
	public final static ProtocolFieldMetadata FIELD_TIMEOUT = Const.FIELD_TIMEOUT;
	
	static {
		// Static initializers run in textual order, so every FIELD_* constant is already assigned
		// here; moving this block above those declarations would put nulls into the list.
		List<ProtocolFieldMetadata> fields = new ArrayList<ProtocolFieldMetadata>();
		fields.add(FIELD_IP);
		fields.add(FIELD_PORT);
		fields.add(FIELD_VERSION);
		fields.add(FIELD_TENANT);
		fields.add(FIELD_USER);
		fields.add(FIELD_PASSWORD);
		fields.add(FIELD_TIMEOUT);
		
		PROTOCOL = new ProtocolMetadata("openstack", "Openstack", fields);
	}

	public OpenstackProtocol(Protocol copy) {
		super(copy);
	}

	/**
	 * Port and version come from the descriptor defaults, giving 35357 and "v2.0"; no timeout is
	 * written.
	 */
	public OpenstackProtocol(String ip, String tenant, String user, String password) {
		setCode(PROTOCOL.getCode());
		setField(FIELD_IP.getCode(), ip);
		setField(FIELD_PORT.getCode(), FIELD_PORT.getDefaultValue());
		setField(FIELD_VERSION.getCode(), FIELD_VERSION.getDefaultValue());
		setField(FIELD_TENANT.getCode(), tenant);
		setField(FIELD_USER.getCode(), user);
		setField(FIELD_PASSWORD.getCode(), password);
	}

	public OpenstackProtocol(String ip, int port, String version, String tenant, String user, String password) {
		setCode(PROTOCOL.getCode());
		setField(FIELD_IP.getCode(), ip);
		setField(FIELD_PORT.getCode(), port);
		setField(FIELD_VERSION.getCode(), version);
		setField(FIELD_TENANT.getCode(), tenant);
		setField(FIELD_USER.getCode(), user);
		setField(FIELD_PASSWORD.getCode(), password);
	}

	public String getIp() {
		return checkFieldString(FIELD_IP.getCode());
	}

	public int getPort() {
		// getDefaultValue is cast to Number and narrowed to int, so an instance with no port field
		// yields 35357.
		return getFieldInteger(FIELD_PORT.getCode(), ((Number) FIELD_PORT.getDefaultValue()).intValue());
	}

	public String getVersion() {
		return checkFieldString(FIELD_VERSION.getCode());
	}

	public String getTenant() {
		return checkFieldString(FIELD_TENANT.getCode());
	}
	
	public String getUser() {
		return checkFieldString(FIELD_USER.getCode());
	}
	
	public String getPassword() {
		return checkFieldString(FIELD_PASSWORD.getCode());
	}

	/**
	 * Neither field-setting constructor writes a timeout, so this value has to come from a copied
	 * Protocol or from a later setField.
	 */
	public int getTimeout() {
		return checkFieldInteger(FIELD_TIMEOUT.getCode());
	}
}
