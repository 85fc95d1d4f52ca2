/*
 * Field descriptors shared across protocols; SnmpProtocol, for one, reuses FIELD_IP and
 * FIELD_TIMEOUT as its ip and timeout fields.
 */
package uyun.hawk.discovery.action.protocol.spi;

import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadata;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataNumber;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataText;

/**
 * 各协议共用的字段.
 */
public class Const {

    /**
     * SnmpProtocol reads this field through checkFieldString, so an unset ip fails there rather
     * than falling back to a default.
     */
    public static final ProtocolFieldMetadata FIELD_IP = new ProtocolFieldMetadataText("ip", "IP地址", false, null,
            64, false);

    public static final ProtocolFieldMetadata FIELD_USER = new ProtocolFieldMetadataText("user", "用户名", false,
            null, 128, false);

    public static final ProtocolFieldMetadata FIELD_PASSWORD = new ProtocolFieldMetadataText("password", "密码",
            false, null, 128, true);

    /**
     * 超时时间（毫秒）.
     */
    public static final ProtocolFieldMetadata FIELD_TIMEOUT = new ProtocolFieldMetadataNumber("timeout",
            "超时时间(毫秒)", true, 10000, 1, 600000);

    /**
     * Holds constants only; the private constructor blocks instances.
     */
    private Const() {
    }
}
