/*
 * Describes a Dell target by ip, port and timeout fields. It reuses the shared ip and timeout
 * definitions from Const and adds a port that defaults to 443. Its getters read those fields back,
 * and port and timeout fall back to their field defaults.
 */
package uyun.hawk.discovery.action.protocol.impl.dell;

import java.util.ArrayList;
import java.util.List;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadata;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataNumber;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Const;

public class DellProtocol extends Protocol {
    private static final long serialVersionUID = 1L;

    public static final ProtocolMetadata PROTOCOL;

    public static final ProtocolFieldMetadata FIELD_IP = Const.FIELD_IP;
    public static final ProtocolFieldMetadata FIELD_TIMEOUT = Const.FIELD_TIMEOUT;

    public static final ProtocolFieldMetadata FIELD_PORT = new ProtocolFieldMetadataNumber("port", "端口", false, 443, 1, 65000);


    static {
        // The metadata lists ip, port, then timeout under code "dell".
        List<ProtocolFieldMetadata> fields = new ArrayList<ProtocolFieldMetadata>();
        fields.add(FIELD_IP);
        fields.add(FIELD_PORT);
        fields.add(FIELD_TIMEOUT);

        PROTOCOL = new ProtocolMetadata("dell", "DELL", fields);
    }

    /**
     * Copies an existing Protocol; there is no field-by-field constructor, so DellSessionFactory
     * relies on this one.
     */
    public DellProtocol(Protocol copy) {
        super(copy);
    }

    /**
     * Only constructs a DellProtocol around an empty Protocol and discards it; nothing is printed.
     */
    public static void main(String[] args) {
        new DellProtocol(new Protocol());
    }

    public String getIp() {
        return checkFieldString(FIELD_IP.getCode());
    }

    public int getTimeout() {
        return getFieldInteger(FIELD_TIMEOUT.getCode(), ((Number) FIELD_TIMEOUT.getDefaultValue()).intValue());
    }

    public int getPort() {
        return getFieldInteger(FIELD_PORT.getCode(), ((Number) FIELD_PORT.getDefaultValue()).intValue());
    }

}
