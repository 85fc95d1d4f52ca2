/*
 * Sybase variant of the JDBC protocol. Its metadata lists ip, port, user and password, and the
 * getters turn those stored fields into the driver, credentials and JDBC URL used by
 * JdbcSession-based code. Unless a URL field was stored, the URL is built on demand from ip, port
 * and a database name that getDb always returns as empty.
 */
package uyun.hawk.discovery.action.protocol.impl.sybase;

import java.util.ArrayList;
import java.util.List;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadata;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataNumber;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.impl.jdbc.DBUtil;
import uyun.hawk.discovery.action.protocol.impl.jdbc.JdbcProtocol;

public class SybaseProtocol extends JdbcProtocol {


    private static final long serialVersionUID = 1L;

    public static final ProtocolMetadata PROTOCOL;

    /**
     * Its default comes from DBUtil's Sybase entry, so changing that entry also changes the port
     * used here and by the three-argument constructor.
     */
    public static final ProtocolFieldMetadata FIELD_PORT = new ProtocolFieldMetadataNumber("port", "端口", false,
            DBUtil.DBINFO_SYBASE.getPort(), 1, 65000);

    static {
        List<ProtocolFieldMetadata> fields = new ArrayList<>();
        fields.add(FIELD_IP);
        fields.add(FIELD_PORT);
        fields.add(FIELD_USER);
        fields.add(FIELD_PASSWORD);
        PROTOCOL = new ProtocolMetadata("sybase", "Sybase", fields);
    }

    public SybaseProtocol(Protocol copy) {
        super(copy);
    }

    /**
     * Hands the parent a URL built from the default port and an empty database. It then also
     * stores code, ip, user and password as fields, so the field-based getters below find them.
     */
    public SybaseProtocol(String ip, String username, String password) {
        super(ip, DBUtil.DBINFO_SYBASE.getDriver(), username, password,
                DBUtil.DBINFO_SYBASE.createUrl(ip, ((Number) FIELD_PORT.getDefaultValue()).intValue(), ""));
        setCode(PROTOCOL.getCode());
        setField(FIELD_IP.getCode(), ip);
        setField(FIELD_USER.getCode(), username);
        setField(FIELD_PASSWORD.getCode(), password);
    }

    @Override
    public String getIp() {
        return checkFieldString(FIELD_IP.getCode());
    }

    @Override
    public String getUrl() {
        // A stored URL wins. A null or empty one falls back to a URL built from ip, getPort() and
        // getDb(); for example, with no port field set, the DBUtil Sybase URL uses the default
        // port.
        String value = getFieldString(FIELD_URL.getCode());
        if (value == null || value.isEmpty()) {
            return DBUtil.DBINFO_SYBASE.createUrl(getIp(), getPort(), getDb());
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

    public int getPort() {
        return getFieldInteger(FIELD_PORT.getCode(), ((Number) FIELD_PORT.getDefaultValue()).intValue());
    }

    // 对于Sybase来说，没有默认的数据库
    public String getDb() {
        return "";
    }

    @Override
    public String getDriver() {
        return DBUtil.DBINFO_SYBASE.getDriver();
    }
}
