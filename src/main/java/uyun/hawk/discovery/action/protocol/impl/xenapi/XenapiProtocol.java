/*
 * Describes how to reach a XenAPI endpoint: the scheme (http or https), address, port, user and
 * password, stored as generic fields on the Protocol base. The static field metadata gives
 * defaults and ranges for these five fields and is bundled into PROTOCOL_META under the code
 * "xenapi", which the session factory exposes. Constructors write each field under its metadata
 * code, and the getters read them back. Scheme and port fall back to their metadata defaults,
 * while address, user and password are read through checkFieldString.
 */
package uyun.hawk.discovery.action.protocol.impl.xenapi;

import java.util.ArrayList;
import java.util.List;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadata;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataEnum;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataNumber;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.common.HttpProtocolType;
import uyun.hawk.discovery.action.protocol.spi.Const;

public class XenapiProtocol extends Protocol {
    private static final long serialVersionUID = -2746716465523273017L;
    public static final ProtocolMetadata PROTOCOL_META;
    /**
     * Only "http" and "https" are allowed; "https" is the default when the field is absent.
     */
    public static final ProtocolFieldMetadata FIELD_PROTOCOL = new ProtocolFieldMetadataEnum("protocol", "连接协议", HttpProtocolType.https.name(), new String[]{HttpProtocolType.http.name(), HttpProtocolType.https.name()});
    public static final ProtocolFieldMetadata FIELD_IP = Const.FIELD_IP;
    /**
     * The port defaults to the https port and is limited to the range 0 to 65000.
     */
    public static final ProtocolFieldMetadata FIELD_PORT = new ProtocolFieldMetadataNumber("port", "端口", false, HttpProtocolType.https.getPort(), 0, 65000);
    public static final ProtocolFieldMetadata FIELD_USER = Const.FIELD_USER;
    public static final ProtocolFieldMetadata FIELD_PASSWORD = Const.FIELD_PASSWORD;

    static {
        // This block must stay after the field initializers, because static initializers run in
        // textual order and would otherwise add nulls to the list.
        List<ProtocolFieldMetadata> fields = new ArrayList<>();
        fields.add(FIELD_PROTOCOL);
        fields.add(FIELD_IP);
        fields.add(FIELD_PORT);
        fields.add(FIELD_USER);
        fields.add(FIELD_PASSWORD);
        PROTOCOL_META = new ProtocolMetadata("xenapi", "xenapi", fields);
    }

    public XenapiProtocol(Protocol copy) {
        super(copy);
    }

    /**
     * Without a port, this uses plain http on the http default port.
     */
    public XenapiProtocol(String ip, String user, String password) {
        this(false, ip, HttpProtocolType.http.getPort(), user, password);
    }

    public XenapiProtocol(String ip, int port, String user, String password) {
        this(false, ip, port, user, password);
    }

    /**
     * ssl only selects which scheme name is stored. The port is stored as given, with no range
     * check.
     */
    public XenapiProtocol(boolean ssl, String ip, int port, String user, String password) {
        this.setCode(PROTOCOL_META.getCode());
        this.setField(FIELD_PROTOCOL.getCode(), (ssl ? HttpProtocolType.https.name() : HttpProtocolType.http.name()));
        this.setField(FIELD_IP.getCode(), ip);
        this.setField(FIELD_PORT.getCode(), port);
        this.setField(FIELD_USER.getCode(), user);
        this.setField(FIELD_PASSWORD.getCode(), password);
    }

    public HttpProtocolType getProtocol() {
        // A protocol copied without a scheme field reads as https here, whereas the ip-based
        // constructors default to http.
        return HttpProtocolType.checkByCode(getFieldString(FIELD_PROTOCOL.getCode(), FIELD_PROTOCOL.getDefaultValue().toString()));
    }

    public String getIp() {
        return this.checkFieldString(FIELD_IP.getCode());
    }

    public int getPort() {
        return this.getFieldInteger(FIELD_PORT.getCode(), ((Number) FIELD_PORT.getDefaultValue()).intValue());
    }

    public String getUsername() {
        return this.checkFieldString(FIELD_USER.getCode());
    }

    public String getPassword() {
        return this.checkFieldString(FIELD_PASSWORD.getCode());
    }
}
