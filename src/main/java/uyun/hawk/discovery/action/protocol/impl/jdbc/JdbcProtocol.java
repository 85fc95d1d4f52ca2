/*
 * Models a JDBC target as a Protocol with five fields: IP and user shared from Const, plus driver,
 * password and URL defined here. The static block registers them in that order under code "jdbc"
 * as PROTOCOL. The field constructor sets that code, then stores each value under its field's
 * code, and the getters read them back. The password is read through getFieldString together with
 * the field's declared default.
 */
package uyun.hawk.discovery.action.protocol.impl.jdbc;

import java.util.ArrayList;
import java.util.List;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadata;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataText;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Const;

public class JdbcProtocol extends Protocol {

    private static final long serialVersionUID = 1L;

    public static final ProtocolFieldMetadata FIELD_IP = Const.FIELD_IP;
    public static final ProtocolFieldMetadata FIELD_DRIVER = new ProtocolFieldMetadataText("driver", "驱动", false, null,
            256, false);
    public static final ProtocolFieldMetadata FIELD_USER = Const.FIELD_USER;
    /**
     * This password definition is separate from the Const one that IPMIProtocol uses, so
     * getPassword can pass its own declared default.
     */
    public static final ProtocolFieldMetadata FIELD_PASSWORD = new ProtocolFieldMetadataText("password", "密码", true, "",
            128, true);
    public static final ProtocolFieldMetadata FIELD_URL = new ProtocolFieldMetadataText("url", "URL", true, null, 512,
            false);

    /**
     * A public constant, whereas IPMIProtocol keeps its metadata private behind getMetadata.
     */
    public static final ProtocolMetadata PROTOCOL;

    static {
        List<ProtocolFieldMetadata> fields = new ArrayList<ProtocolFieldMetadata>();
        fields.add(FIELD_IP);
        fields.add(FIELD_DRIVER);
        fields.add(FIELD_USER);
        fields.add(FIELD_PASSWORD);
        fields.add(FIELD_URL);

        PROTOCOL = new ProtocolMetadata("jdbc", "JDBC", fields);
    }

    public JdbcProtocol(Protocol copy) {
        super(copy);
    }

    public JdbcProtocol(String ip, String driver, String user, String password, String url) {
        // The code is taken from PROTOCOL, so it matches the metadata's "jdbc" code.
        this.setCode(PROTOCOL.getCode());

        this.setField(FIELD_IP.getCode(), ip);
        this.setField(FIELD_DRIVER.getCode(), driver);
        this.setField(FIELD_USER.getCode(), user);
        this.setField(FIELD_PASSWORD.getCode(), password);
        this.setField(FIELD_URL.getCode(), url);
    }

    public String getIp() {
        return checkFieldString(FIELD_IP.getCode());
    }

    public String getDriver() {
        return checkFieldString(FIELD_DRIVER.getCode());
    }

    public String getUrl() {
        return checkFieldString(FIELD_URL.getCode());
    }

    public String getUsername() {
        return checkFieldString(FIELD_USER.getCode());
    }

    public String getPassword() {
        // The only getter that does not use checkFieldString; it passes FIELD_PASSWORD's declared
        // default as the second argument.
        return getFieldString(FIELD_PASSWORD.getCode(), (String) FIELD_PASSWORD.getDefaultValue());
    }
}
