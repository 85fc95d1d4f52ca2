/*
 * Describes a RabbitMQ management endpoint as ip, port, user, password and timeout fields.
 * PROTOCOL lists these fields, and the getters read them back by field code; port and timeout fall
 * back to their metadata defaults when unset.
 */
package uyun.hawk.discovery.action.protocol.impl.rabbitemq;

import java.util.ArrayList;
import java.util.List;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadata;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataNumber;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataText;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Const;

public class RabbitMQProtocol extends Protocol {

    private static final long serialVersionUID = 1L;
    public static final ProtocolMetadata PROTOCOL;

    public static final ProtocolFieldMetadata FIELD_IP = Const.FIELD_IP;

    /**
     * 15672 is the RabbitMQ management HTTP port, which RabbitMQSession calls over plain HTTP.
     */
    public static final ProtocolFieldMetadata FIELD_PORT = new ProtocolFieldMetadataNumber("port", "控制台端口", false,
            15672, 0, 65000);

    private static final ProtocolFieldMetadata FIELD_USER = new ProtocolFieldMetadataText("username", "控制台用户名", false,
            "", 128, false);

    public static final ProtocolFieldMetadata FIELD_PASSWORD = new ProtocolFieldMetadataText("password", "控制台密码", true,
            "", 128, true);

    /**
     * This is the shared timeout field. RabbitMQSession uses its value in milliseconds for both
     * the connect timeout and the socket timeout.
     */
    public static final ProtocolFieldMetadata FIELD_TIMEOUT = Const.FIELD_TIMEOUT;

    static {
        List<ProtocolFieldMetadata> fields = new ArrayList<>();
        fields.add(FIELD_IP);
        fields.add(FIELD_PORT);
        fields.add(FIELD_USER);
        fields.add(FIELD_PASSWORD);
        fields.add(FIELD_TIMEOUT);
        PROTOCOL = new ProtocolMetadata("rabbitmq", "rabbitmq", fields);
    }

    public RabbitMQProtocol(Protocol copy) {
        super(copy);
    }

    public String getUserName() {
        return getFieldString(FIELD_USER.getCode());
    }

    public String getPassword() {
        return getFieldString(FIELD_PASSWORD.getCode());
    }

    public int getTimeout() {
        return getFieldInteger(FIELD_TIMEOUT.getCode(), ((Number) FIELD_TIMEOUT.getDefaultValue()).intValue());
    }

    public String getIp() {
        return getFieldString(FIELD_IP.getCode());
    }

    public int getPort() {
        return getFieldInteger(FIELD_PORT.getCode(), ((Number) FIELD_PORT.getDefaultValue()).intValue());
    }
}
