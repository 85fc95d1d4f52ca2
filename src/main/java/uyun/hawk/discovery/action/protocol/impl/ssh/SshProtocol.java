/*
 * Describes the SSH protocol's connection parameters for discovery. A static metadata record names
 * its fields, and typed getters read ip, port and timeout from the field values held by the
 * Protocol base. SshSessionFactory returns PROTOCOL as its metadata and wraps plain Protocol
 * instances in sessions.
 */
package uyun.hawk.discovery.action.protocol.impl.ssh;

import java.util.ArrayList;
import java.util.List;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadata;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataEnum;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataNumber;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Const;

public class SshProtocol extends Protocol {

    private static final long serialVersionUID = 1L;

    public static final ProtocolMetadata PROTOCOL;

    public static final ProtocolFieldMetadata FIELD_IP = Const.FIELD_IP;

    public static final ProtocolFieldMetadata FIELD_TIMEOUT = Const.FIELD_TIMEOUT;

    public static final ProtocolFieldMetadata FIELD_VERSION = new ProtocolFieldMetadataEnum("version", "版本", "v2",
            new String[]{"v1", "v2"});

    /**
     * Default 22, allowed range 1 to 65000; getPort passes this default together with the port
     * field code.
     */
    public static final ProtocolFieldMetadata FIELD_PORT = new ProtocolFieldMetadataNumber("port", "端口", false, 22, 1,
            65000);

    static {
        // Static initialisation follows textual order, so the fields above already exist when they
        // are listed here. The metadata stores them in the order ip, port, timeout.
        List<ProtocolFieldMetadata> fields = new ArrayList<>();
        fields.add(FIELD_IP);
        fields.add(FIELD_PORT);
        fields.add(FIELD_TIMEOUT);
        PROTOCOL = new ProtocolMetadata("ssh", "SSH", fields);
    }

    public SshProtocol(Protocol copy) {
        super(copy);
    }

    public String getIp() {
        return checkFieldString(FIELD_IP.getCode());
    }

    public int getPort() {
        return getFieldInteger(FIELD_PORT.getCode(), ((Number) FIELD_PORT.getDefaultValue()).intValue());
    }

    public int getTimeout() {
        return getFieldInteger(FIELD_TIMEOUT.getCode(), ((Number) FIELD_TIMEOUT.getDefaultValue()).intValue());
    }
}
