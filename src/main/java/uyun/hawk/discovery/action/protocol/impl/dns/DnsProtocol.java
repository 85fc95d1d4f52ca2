/*
 * Describes a DNS server check by ip, timeout and port fields under code "dns", and the port
 * defaults to DNSClient.DEFAULT_PORT. DnsSession reads the three getters to aim each query. Port
 * and timeout fall back to their field defaults when unset.
 */
package uyun.hawk.discovery.action.protocol.impl.dns;

import java.util.ArrayList;
import java.util.List;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadata;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataNumber;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Const;

/**
 * dns协议操作的封装
 *
 */
public class DnsProtocol extends Protocol{

    private static final long serialVersionUID = 1L;

    public static final ProtocolMetadata PROTOCOL ;

    public static final ProtocolFieldMetadata FIELD_IP = Const.FIELD_IP;
    public static final ProtocolFieldMetadata FIELD_TIMEOUT = Const.FIELD_TIMEOUT;
    public static final ProtocolFieldMetadata FIELD_PORT = new ProtocolFieldMetadataNumber("port", "端口", false, DNSClient.DEFAULT_PORT, 1, 65000);

    static {
        // Listed in the order ip, timeout, port.
        List<ProtocolFieldMetadata> fields = new ArrayList<ProtocolFieldMetadata>();
        fields.add(FIELD_IP);
        fields.add(FIELD_TIMEOUT);
        fields.add(FIELD_PORT);
        
        PROTOCOL = new ProtocolMetadata("dns", "DNS", fields);
    }
    
    /**
     * Copies an existing Protocol; DnsSessionFactory uses this for protocols that are not already
     * a DnsProtocol.
     */
    public DnsProtocol(Protocol copy) {
        super(copy);
    }
    
    /**
     * Sets only the code and ip, so port and timeout take their defaults, for example port 53.
     */
    public DnsProtocol(String ip) {
        setCode(PROTOCOL.getCode());
        setField(FIELD_IP.getCode(), ip);
    }
    
    public String getIp() {
        return checkFieldString(FIELD_IP.getCode());
    }

    public int getPort() {
        return getFieldInteger(FIELD_PORT.getCode(), ((Number)FIELD_PORT.getDefaultValue()).intValue());
    }

    public int getTimeout() {
        return getFieldInteger(FIELD_TIMEOUT.getCode(), ((Number)FIELD_TIMEOUT.getDefaultValue()).intValue());
    }   
}
