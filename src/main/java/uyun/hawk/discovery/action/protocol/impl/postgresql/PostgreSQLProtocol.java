/*
 * Describes a PostgreSQL connection target on top of the generic JDBC protocol. Static field
 * metadata for ip, port, database, user and password is gathered into PROTOCOL, and the getters
 * read those same field codes back from the protocol's fields. The four-argument constructor fills
 * the fields and builds a JDBC URL from the shared PostgreSQL DBUtil entry. getUrl rebuilds the
 * URL from the stored fields when no URL field is set.
 */
package uyun.hawk.discovery.action.protocol.impl.postgresql;

import java.util.ArrayList;
import java.util.List;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadata;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataNumber;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataText;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.impl.jdbc.DBUtil;
import uyun.hawk.discovery.action.protocol.impl.jdbc.JdbcProtocol;

public class PostgreSQLProtocol extends JdbcProtocol {

    private static final long serialVersionUID = 1L;
    public static final ProtocolMetadata PROTOCOL;
    /**
     * The default port comes from the shared DBUtil PostgreSQL entry, so getPort and the
     * constructor use the same value as the driver settings.
     */
    public static final ProtocolFieldMetadata FIELD_PORT = new ProtocolFieldMetadataNumber("port", "端口", false,
            DBUtil.DBINFO_POSTGRESQL.getPort(), 1, 65000);
    public static final ProtocolFieldMetadata FIELD_DATABASE = new ProtocolFieldMetadataText("database", "数据库名", false,
            "template1", 128, false);
    public static final ProtocolFieldMetadata FIELD_USER = new ProtocolFieldMetadataText("username", "用户名", false,
            "postgres", 128, false);
    public static final ProtocolFieldMetadata FIELD_PASSWORD = new ProtocolFieldMetadataText("password", "密码", false,
            "", 128, true);

    static {
        List<ProtocolFieldMetadata> fields = new ArrayList<>();
        fields.add(FIELD_IP);
        fields.add(FIELD_PORT);
        fields.add(FIELD_DATABASE);
        fields.add(FIELD_USER);
        fields.add(FIELD_PASSWORD);
        PROTOCOL = new ProtocolMetadata("postgresql", "PostgreSQL", fields);
    }

    public PostgreSQLProtocol(Protocol copy) {
        super(copy);
    }

    public PostgreSQLProtocol(String ip, String database, String user, String password) {
        // There is no port parameter, so both the URL and the port field always use the default
        // port.
        super(ip, DBUtil.DBINFO_POSTGRESQL.getDriver(), user, password, DBUtil.DBINFO_POSTGRESQL.createUrl(ip, ((Number) FIELD_PORT.getDefaultValue()).intValue(), database));
        this.setCode(PROTOCOL.getCode());
        this.setField(FIELD_IP.getCode(), ip);
        this.setField(FIELD_PORT.getCode(), ((Number) FIELD_PORT.getDefaultValue()).intValue());
        this.setField(FIELD_DATABASE.getCode(), database);
        this.setField(FIELD_USER.getCode(), user);
        this.setField(FIELD_PASSWORD.getCode(), password);
    }

    public String getIp() {
        return checkFieldString(FIELD_IP.getCode());
    }

    public String getUrl() {
        String value = getFieldString(FIELD_URL.getCode());
        if (null == value || value.isEmpty()) {
            return DBUtil.DBINFO_POSTGRESQL.createUrl(getIp(), getPort(), getSid());
        }
        return value;
    }

    public String getUsername() {
        return checkFieldString(FIELD_USER.getCode());
    }

    public String getPassword() {
        return checkFieldString(FIELD_PASSWORD.getCode());
    }

    public int getPort() {
        return getFieldInteger(FIELD_PORT.getCode(), ((Number) FIELD_PORT.getDefaultValue()).intValue());
    }

    public String getSid() {
        return checkFieldString(FIELD_DATABASE.getCode());
    }

    @Override
    public String getDriver() {
        return DBUtil.DBINFO_POSTGRESQL.getDriver();
    }

}
