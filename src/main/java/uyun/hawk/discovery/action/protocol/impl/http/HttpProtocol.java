/*
 * Declares the http/https connection settings as field metadata and exposes typed getters over
 * them. The static block collects five of the field constants into the PROTOCOL metadata under the
 * code "http". Sessions read the values back through the getters, and each getter falls back to
 * its field's default when the value is unset. The IP and timeout fields are shared constants
 * taken from Const.
 */
package uyun.hawk.discovery.action.protocol.impl.http;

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

/**
 * Http/Https扩展.
 */
public class HttpProtocol extends Protocol {
    private static final long serialVersionUID = 1L;
    /**
     * http协议元数据.
     */
    public static final ProtocolMetadata PROTOCOL;

    /**
     * IP
     */
    public static final ProtocolFieldMetadata FIELD_IP = Const.FIELD_IP;

    /**
     * 协议 [http|https]
     */
    public static final ProtocolFieldMetadata FIELD_PROTOCOL = new ProtocolFieldMetadataEnum("protocol", "连接协议",
            HttpProtocolType.http.name(), new String[] { HttpProtocolType.http.name(), HttpProtocolType.https.name() });
    /**
     * 超时
     */
    public static final ProtocolFieldMetadata FIELD_TIMEOUT = Const.FIELD_TIMEOUT;

    /**
     * 端口
     */
    public static final ProtocolFieldMetadata FIELD_PORT = new ProtocolFieldMetadataNumber("port", "端口",
            false, HttpProtocolType.http.getPort(), 0, 65000);

    /**
     * 根路径
     */
    public static final ProtocolFieldMetadata FIELD_URL_ROOT = new ProtocolFieldMetadataText("urlRoot", "根路径",
            true, "", 256, false);

    static {
        // Fields go into the metadata list in this order. The static block must stay below the
        // field initializers, because Java runs static initializers in textual order and a field
        // declared later would still be null here.
        List<ProtocolFieldMetadata> fields = new ArrayList<>();
        fields.add(FIELD_IP);
        fields.add(FIELD_PROTOCOL);
        fields.add(FIELD_PORT);
        fields.add(FIELD_URL_ROOT);
        fields.add(FIELD_TIMEOUT);
        PROTOCOL = new ProtocolMetadata("http", "HTTP/HTTPS", fields);
    }

    public HttpProtocol(Protocol copy) {
        super(copy);
    }

    /**
     * Stamps the code "http" and stores the IP and port. The protocol field is left unset, so
     * getProtocol resolves to the default http type.
     */
    public HttpProtocol(String ip, int port) {
        this.setCode(PROTOCOL.getCode());
        this.setField(FIELD_IP.getCode(), ip);
        this.setField(FIELD_PORT.getCode(), port);
    }

    public HttpProtocol(String ip) {
        this(ip, HttpProtocolType.http.getPort());
    }

    public HttpProtocolType getProtocol() {
        // When the field is absent, falls back to the enum field's default name (http's), then
        // maps that string to a type through checkByCode.
        return HttpProtocolType.checkByCode(this.getFieldString(FIELD_PROTOCOL.getCode(),
                FIELD_PROTOCOL.getDefaultValue().toString()));
    }

    public String getIp() {
        return this.checkFieldString(FIELD_IP.getCode());
    }

    public int getPort() {
        // An unset port resolves to FIELD_PORT's default, which is the http type's port even when
        // the protocol field says https.
        return this.getFieldInteger(FIELD_PORT.getCode(), ((Number) FIELD_PORT.getDefaultValue()).intValue());
    }

    public int getTimeout() {
        return this.getFieldInteger(FIELD_TIMEOUT.getCode(), ((Number) FIELD_TIMEOUT.getDefaultValue()).intValue());
    }

    public String getUrlRoot() {
        return this.getFieldString(FIELD_URL_ROOT.getCode());
    }
}
