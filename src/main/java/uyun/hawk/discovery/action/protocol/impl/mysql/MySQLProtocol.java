/*
 * Specializes JdbcProtocol for MySQL. It overrides the port and database fields, fixes the driver
 * class, and derives the JDBC URL from the ip, port and database fields when no URL is stored. The
 * IP, user, password and URL field constants are inherited. The static block lists only ip, port,
 * db, user and password, so PROTOCOL does not describe a URL field. getUrl also appends 5000 ms
 * connect and socket timeouts unless the URL already mentions them.
 */
package uyun.hawk.discovery.action.protocol.impl.mysql;

import java.util.ArrayList;
import java.util.List;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadata;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataNumber;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataText;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.impl.jdbc.DBUtil;
import uyun.hawk.discovery.action.protocol.impl.jdbc.JdbcProtocol;

public class MySQLProtocol extends JdbcProtocol {

    private static final long serialVersionUID = 1L;

    public static final ProtocolMetadata PROTOCOL;

    /**
     * 端口：1-65000.
     */
    public static final ProtocolFieldMetadata FIELD_PORT = new ProtocolFieldMetadataNumber(
            "port", "端口", false,
            DBUtil.DBINFO_MYSQL.getPort(),
            1, 65000);
    /**
     * 数据库：用于创建连接的数据库名.
     */
    public static final ProtocolFieldMetadata FIELD_DB = new ProtocolFieldMetadataText("db",
            "数据库", false, "mysql",
            128, false);

    static {
        List<ProtocolFieldMetadata> fields = new ArrayList<>();
        fields.add(FIELD_IP);
        fields.add(FIELD_PORT);
        fields.add(FIELD_DB);
        fields.add(FIELD_USER);
        fields.add(FIELD_PASSWORD);
        // Code "mysql" identifies this protocol, and "MySQL" is its display name.
        PROTOCOL = new ProtocolMetadata("mysql", "MySQL", fields);
    }

    public MySQLProtocol(Protocol copy) {
        super(copy);
    }

    /**
     * The URL passed to JdbcProtocol is built with the default port, not a caller-supplied one.
     * The port field is never set here, so getPort also returns that default.
     */
    public MySQLProtocol(String ip, String db, String user, String password) {
        super(ip, DBUtil.DBINFO_MYSQL.getDriver(), user, password, DBUtil.DBINFO_MYSQL.createUrl(ip,
                ((Number) FIELD_PORT.getDefaultValue()).intValue(), db));

        setCode(PROTOCOL.getCode());
        setField(FIELD_IP.getCode(), ip);
        setField(FIELD_DB.getCode(), db);
        setField(FIELD_USER.getCode(), user);
        setField(FIELD_PASSWORD.getCode(), password);
    }

    @Override
    public String getIp() {
        return checkFieldString(FIELD_IP.getCode());
    }

    @Override
    public String getUrl() {
        String value = getFieldString(FIELD_URL.getCode());
        if (value == null || value.isEmpty()) {
            // A missing or empty stored URL is rebuilt from the current ip, port and database
            // fields on every call.
            value = DBUtil.DBINFO_MYSQL.createUrl(getIp(), getPort(), getDb());
        }
        if (!value.contains("connectTimeout")) {
            if (value.contains("?")) {
                value = value + "&connectTimeout=5000";
            } else {
                value = value + "?connectTimeout=5000";
            }
        }
        if (!value.contains("socketTimeout")) {
            if (value.contains("?")) {
                value = value + "&socketTimeout=5000";
            } else {
                value = value + "?socketTimeout=5000";
            }
        }
        return value;
    }

    @Override
    public String getUsername() {
        return checkFieldString(FIELD_USER.getCode());
    }

    @Override
    public String getPassword() {
        return checkFieldString(FIELD_PASSWORD.getCode());
    }

    /**
     * 获取端口.
     * 
     * @return 端口
     */
    public int getPort() {
        // If the port field is not set, getPort falls back to FIELD_PORT's default, which comes
        // from DBUtil.DBINFO_MYSQL.
        return getFieldInteger(FIELD_PORT.getCode(), ((Number) FIELD_PORT.getDefaultValue()).intValue());
    }

    /**
     * 获取数据库（用于创建连接的数据库名）.
     * 
     * @return 数据库名
     */
    public String getDb() {
        return checkFieldString(FIELD_DB.getCode());
    }

    /**
     * 获取数据库驱动类名.
     * 
     * @return 驱动类名
     */
    @Override
    public String getDriver() {
        // The driver is always the MySQL one from DBUtil, whatever fields are stored.
        return DBUtil.DBINFO_MYSQL.getDriver();
    }
}
