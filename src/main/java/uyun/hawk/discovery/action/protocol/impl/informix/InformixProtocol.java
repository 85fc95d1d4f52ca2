/*
 * Describes an Informix database connection as JDBC protocol fields and derives the JDBC URL,
 * driver and credentials from them. The static block registers the inherited IP, user and password
 * fields together with its own port and server-name fields as the "informix" metadata. The getters
 * read these fields back. Whenever no explicit URL field value is stored, the URL is built from
 * IP, port and server name.
 */
package uyun.hawk.discovery.action.protocol.impl.informix;

import java.util.ArrayList;
import java.util.List;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadata;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataNumber;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataText;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.impl.jdbc.DBUtil;
import uyun.hawk.discovery.action.protocol.impl.jdbc.JdbcProtocol;

/**
 * informix JDBC协议扩展.
 *
 */
public class InformixProtocol extends JdbcProtocol {
    private static final long serialVersionUID = 1L;
    /**
     * informix协议元数据.
     */
    public static final ProtocolMetadata PROTOCOL;

    /**
     * 端口
     */
    public static final ProtocolFieldMetadata FIELD_PORT = new ProtocolFieldMetadataNumber("port",
            "端口", false, DBUtil.DBINFO_INFORMIX.getPort(), 1, 65000);

    /**
     * 服务名
     */
    public static final ProtocolFieldMetadata FIELD_SERVERNAME = new ProtocolFieldMetadataText("server",
            "服务名", false, "", 128, false);

    static {
        // The field constants must already be set when this block runs.
        List<ProtocolFieldMetadata> fields = new ArrayList<>();
        // IP, user and password refer to inherited JDBC fields, not ones declared in this class.
        fields.add(FIELD_IP);
        fields.add(FIELD_PORT);
        fields.add(FIELD_SERVERNAME);
        fields.add(FIELD_USER);
        fields.add(FIELD_PASSWORD);
        PROTOCOL = new ProtocolMetadata("informix", "Informix", fields);
    }

    public InformixProtocol(Protocol copy) {
        super(copy);
    }

    public InformixProtocol(String ip, String instance, String user, String password) {
        // The superclass receives a URL built with the default Informix port and the instance
        // name. The port field itself stays unset, so getPort later yields that same default.
        super(ip, DBUtil.DBINFO_INFORMIX.getDriver(), user, password, DBUtil.DBINFO_INFORMIX.createUrl(ip,
                DBUtil.DBINFO_INFORMIX.getPort(), instance));
        this.setCode(PROTOCOL.getCode());
        this.setField(FIELD_IP.getCode(), ip);
        this.setField(FIELD_SERVERNAME.getCode(), instance);
        this.setField(FIELD_USER.getCode(), user);
        this.setField(FIELD_PASSWORD.getCode(), password);
    }

    @Override
    public String getIp() {
        return this.checkFieldString(FIELD_IP.getCode());
    }

    @Override
    public String getUrl() {
        // A stored non-empty URL wins. Otherwise the URL is rebuilt on each call from IP, port and
        // server name, so changing those fields changes the result.
        String value = getFieldString(FIELD_URL.getCode());
        if (value != null && !value.isEmpty()) {
            return value;
        } else {
            return DBUtil.DBINFO_INFORMIX.createUrl(this.getIp(), getPort(), getDb());
        }
    }

    @Override
    public String getUsername() {
        return this.checkFieldString(FIELD_USER.getCode());
    }

    @Override
    public String getPassword() {
        return this.checkFieldString(FIELD_PASSWORD.getCode());
    }

    public int getPort() {
        return this.getFieldInteger(FIELD_PORT.getCode(), ((Number) FIELD_PORT.getDefaultValue()).intValue());
    }

    /**
     * Returns the server-name field, which getUrl passes as the database part of the URL.
     */
    public String getDb() {
        return this.checkFieldString(FIELD_SERVERNAME.getCode());
    }

    @Override
    public String getDriver() {
        // Always returns the Informix driver, regardless of any driver value passed to or held by
        // the superclass.
        return DBUtil.DBINFO_INFORMIX.getDriver();
    }
}
