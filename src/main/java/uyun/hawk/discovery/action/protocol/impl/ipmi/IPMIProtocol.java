/*
 * Models an IPMI target as a Protocol that holds three fields: IP, user and password, whose
 * metadata objects are shared from Const. A static block builds the metadata once under code
 * "ipmi". Each getter reads its field by that metadata's code through checkFieldString.
 */
package uyun.hawk.discovery.action.protocol.impl.ipmi;

import java.util.ArrayList;
import java.util.List;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadata;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Const;

public class IPMIProtocol extends Protocol {
    public static final ProtocolFieldMetadata FIELD_IP = Const.FIELD_IP;
    public static final ProtocolFieldMetadata FIELD_USER = Const.FIELD_USER;
    public static final ProtocolFieldMetadata FIELD_PASSWORD = Const.FIELD_PASSWORD;

    /**
     * Built once in the static block, with the fields in the order IP, user, password.
     */
    private static final ProtocolMetadata metadata;

    static {
        List<ProtocolFieldMetadata> fields = new ArrayList<ProtocolFieldMetadata>();
        fields.add(FIELD_IP);
        fields.add(FIELD_USER);
        fields.add(FIELD_PASSWORD);

        metadata = new ProtocolMetadata("ipmi", "ipmi", fields);
    }

    /**
     * IPMISessionFactory uses this to wrap a Protocol that is not already an IPMIProtocol.
     */
    public IPMIProtocol(Protocol copy) {
        super(copy);
    }

    public IPMIProtocol() {
    }

    public static ProtocolMetadata getMetadata() {
        return metadata;
    }

    public String getIp() {
        return checkFieldString(FIELD_IP.getCode());
    }

    public String getUsername() {
        return checkFieldString(FIELD_USER.getCode());
    }

    public String getPassword() {
        return checkFieldString(FIELD_PASSWORD.getCode());
    }
}
