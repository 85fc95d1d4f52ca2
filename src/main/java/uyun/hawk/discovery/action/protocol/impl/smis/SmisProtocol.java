/*
 * Describes the settings of an SMI-S (CIM over HTTP) endpoint as field metadata and reads them
 * back through typed getters on a generic Protocol. The static block registers nine fields under
 * the code smis, in declaration order. The constructors chain to the six-argument one, which
 * stores scheme, ip, port, user, password and namespace. Vender and model are never written by a
 * constructor here.
 */
package uyun.hawk.discovery.action.protocol.impl.smis;

import java.util.ArrayList;
import java.util.List;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadata;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataEnum;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataNumber;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataText;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.common.HttpProtocolType;
import uyun.hawk.discovery.action.protocol.spi.Const;

public class SmisProtocol extends Protocol {

	private static final long serialVersionUID = -5781441052407170902L;

	public static final ProtocolMetadata PROTOCOL_META;

	/**
	 * The default is https, but every constructor here stores a value: http unless ssl is true.
	 * The default is therefore reached only when the field is absent, as with a copied Protocol.
	 */
	public static final ProtocolFieldMetadata FIELD_PROTOCOL = new ProtocolFieldMetadataEnum("protocol", "连接协议",
			HttpProtocolType.https.name(),
			new String[] { HttpProtocolType.http.name(), HttpProtocolType.https.name() });
	public static final ProtocolFieldMetadata FIELD_IP = Const.FIELD_IP;
	/**
	 * 5989 is only the getPort fallback; the four-argument constructor stores the port reported by
	 * HttpProtocolType.http instead.
	 */
	public static final ProtocolFieldMetadata FIELD_PORT = new ProtocolFieldMetadataNumber("port", "端口", false, 5989, 0,
			65000);
	public static final ProtocolFieldMetadata FIELD_USER = Const.FIELD_USER;
	public static final ProtocolFieldMetadata FIELD_PASSWORD = Const.FIELD_PASSWORD;
	public static final ProtocolFieldMetadata FIELD_NAMESPACE = new ProtocolFieldMetadataText("namespace", "命名空间",
			false, "root/cimv2");
	/**
	 * Vender and model can come only from a Protocol given to the copy constructor, because no
	 * other constructor sets them.
	 */
	public static final ProtocolFieldMetadata FIELD_VENDER = new ProtocolFieldMetadataText("vender", "厂商", false, null);
	public static final ProtocolFieldMetadata FIELD_MODEL = new ProtocolFieldMetadataText("model", "型号", false, null);
	/**
	 * SmisSession hands a non-empty value to the SBLIM session properties as the JSSE protocol.
	 * Only the seven-argument constructor sets it.
	 */
	public static final ProtocolFieldMetadata FIELD_PRIVPROTOCOL = new ProtocolFieldMetadataText("privProtocol", "加密协议",
			true, null);

	static {
		List<ProtocolFieldMetadata> fields = new ArrayList<>();
		fields.add(FIELD_PROTOCOL);
		fields.add(FIELD_IP);
		fields.add(FIELD_PORT);
		fields.add(FIELD_USER);
		fields.add(FIELD_PASSWORD);
		fields.add(FIELD_NAMESPACE);
		fields.add(FIELD_VENDER);
		fields.add(FIELD_MODEL);
		fields.add(FIELD_PRIVPROTOCOL);
		PROTOCOL_META = new ProtocolMetadata("smis", "smi-s", fields);
	}

	public SmisProtocol(Protocol copy) {
		super(copy);
	}

	/**
	 * Uses http together with the port that HttpProtocolType.http reports, not the 5989 field
	 * default.
	 */
	public SmisProtocol(String ip, String user, String password, String namespace) {
		this(false, ip, HttpProtocolType.http.getPort(), user, password, namespace);
	}

	public SmisProtocol(String ip, int port, String user, String password, String namespace) {
		this(false, ip, port, user, password, namespace);
	}

	public SmisProtocol(boolean ssl, String ip, int port, String user, String password, String namespace) {
		setCode(PROTOCOL_META.getCode());
		setField(FIELD_PROTOCOL.getCode(), ssl ? HttpProtocolType.https.name() : HttpProtocolType.http.name());
		setField(FIELD_IP.getCode(), ip);
		setField(FIELD_PORT.getCode(), port);
		setField(FIELD_USER.getCode(), user);
		setField(FIELD_PASSWORD.getCode(), password);
		setField(FIELD_NAMESPACE.getCode(), namespace);
	}

	public SmisProtocol(boolean ssl, String ip, int port, String user, String password, String namespace,
			String protocolVersion) {
		this(ssl, ip, port, user, password, namespace);
		setField(FIELD_PRIVPROTOCOL.getCode(), protocolVersion);
	}

	/**
	 * Maps the stored scheme name back to an HttpProtocolType; SmisSession uses its name as the
	 * URL scheme.
	 */
	public HttpProtocolType getProtocol() {
		return HttpProtocolType.checkByCode(
				getFieldString(FIELD_PROTOCOL.getCode(), FIELD_PROTOCOL.getDefaultValue().toString()));
	}

	public String getIp() {
		return checkFieldString(FIELD_IP.getCode());
	}

	public int getPort() {
		return getFieldInteger(FIELD_PORT.getCode(), ((Number) FIELD_PORT.getDefaultValue()).intValue());
	}

	public String getUser() {
		return checkFieldString(FIELD_USER.getCode());
	}

	/**
	 * Falls back to root/cimv2 when no namespace was stored.
	 */
	public String getNamespace() {
		return getFieldString(FIELD_NAMESPACE.getCode(), (String) FIELD_NAMESPACE.getDefaultValue());
	}

	public String getPassword() {
		return checkFieldString(FIELD_PASSWORD.getCode());
	}

	public String getVender() {
		return checkFieldString(FIELD_VENDER.getCode());
	}

	public String getModel() {
		return checkFieldString(FIELD_MODEL.getCode());
	}

	public String getPrivProtocol() {
		return getFieldString(FIELD_PRIVPROTOCOL.getCode());
	}
}
