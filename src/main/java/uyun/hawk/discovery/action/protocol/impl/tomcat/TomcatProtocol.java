/*
 * Holds the Tomcat manager connection parameters (ip, port, user, password and timeout) as fields
 * on the Protocol base and exposes them through typed getters. TomcatSession reads these getters
 * to build manager URLs and basic-auth credentials. TomcatSessionFactory exposes PROTOCOL as its
 * metadata.
 */
package uyun.hawk.discovery.action.protocol.impl.tomcat;

import java.util.ArrayList;
import java.util.List;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadata;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataNumber;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataText;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Const;

public class TomcatProtocol extends Protocol {

    private static final long serialVersionUID = 1L;

    public static final ProtocolMetadata PROTOCOL;

    public static final ProtocolFieldMetadata FIELD_IP = Const.FIELD_IP;

    /**
     * Default 8080 and, unlike the SSH and Telnet ports, a lower bound of 0.
     */
    public static final ProtocolFieldMetadata FIELD_PORT = new ProtocolFieldMetadataNumber("port", "端口", false, 8080, 0,
            65000);

    public static final ProtocolFieldMetadata FIELD_USER = Const.FIELD_USER;

    /**
     * Defined locally rather than taken from Const, with an empty default and 128 as its numeric
     * argument.
     */
    public static final ProtocolFieldMetadata FIELD_PASSWORD = new ProtocolFieldMetadataText("password", "密码", true, "",
            128, true);

    public static final ProtocolFieldMetadata FIELD_TIMEOUT = Const.FIELD_TIMEOUT;

    static {
        List<ProtocolFieldMetadata> fields = new ArrayList<>();
        fields.add(FIELD_IP);
        fields.add(FIELD_PORT);
        fields.add(FIELD_USER);
        fields.add(FIELD_PASSWORD);
        fields.add(FIELD_TIMEOUT);
        PROTOCOL = new ProtocolMetadata("tomcat", "TOMCAT", fields);
    }

    public TomcatProtocol(Protocol copy) {
        super(copy);
    }

    /**
     * Does not go through the copy constructor. It starts from the base's no-argument constructor
     * and stores every parameter, including the port, as fields, so the getters read these values
     * back.
     */
    public TomcatProtocol(String ip, int port, String username, String password) {
        setCode(PROTOCOL.getCode());
        setField(FIELD_IP.getCode(), ip);
        setField(FIELD_PORT.getCode(), port);
        setField(FIELD_USER.getCode(), username);
        setField(FIELD_PASSWORD.getCode(), password);
    }

    public String getIp() {
        return checkFieldString(FIELD_IP.getCode());
    }

    public int getPort() {
        return getFieldInteger(FIELD_PORT.getCode(), ((Number) FIELD_PORT.getDefaultValue()).intValue());
    }

    public String getUsername() {
        return checkFieldString(FIELD_USER.getCode());
    }

    public String getPassword() {
        return checkFieldString(FIELD_PASSWORD.getCode());
    }

    public int getTimeout() {
        return getFieldInteger(FIELD_TIMEOUT.getCode(), ((Number) FIELD_TIMEOUT.getDefaultValue()).intValue());
    }
}
