/*
 * Describes a SQL Server database connection as a JDBC protocol. The static block registers
 * metadata under the code "sqlserver", with the fields in this order: ip, port, db, user,
 * password. The field-based constructor stores these values and hands the parent class a URL built
 * from the default port. getUrl returns a stored URL if one is present, and otherwise rebuilds it
 * from getIp, getPort and getDb. The driver always comes from the SQL Server entry in DBUtil.
 */
package uyun.hawk.discovery.action.protocol.impl.sqlserver;

import java.util.ArrayList;
import java.util.List;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadata;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataNumber;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataText;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.impl.jdbc.DBUtil;
import uyun.hawk.discovery.action.protocol.impl.jdbc.JdbcProtocol;

public class SQLServerProtocol extends JdbcProtocol {
    private static final long serialVersionUID = 1L;
    
    public static final ProtocolMetadata PROTOCOL;
    
    /**
     * Its default port comes from DBUtil's SQL Server settings, so the constructor and getPort
     * share that value.
     */
    public static final ProtocolFieldMetadata FIELD_PORT = new ProtocolFieldMetadataNumber("port", "端口", false,
            DBUtil.DBINFO_SQLSERVER.getPort(), 1, 65000);
    
    public static final ProtocolFieldMetadata FIELD_DB = new ProtocolFieldMetadataText("db", "数据库", false,
            "master", 128, false);
    
    static {
        List<ProtocolFieldMetadata> fields = new ArrayList<>();
        fields.add(FIELD_IP);
        fields.add(FIELD_PORT);
        fields.add(FIELD_DB);
        fields.add(FIELD_USER);
        fields.add(FIELD_PASSWORD);
        // The static block reads FIELD_PORT and FIELD_DB, which works only because those
        // initializers appear above it and run first. Moving them below the block would add null
        // entries to the list.
        PROTOCOL = new ProtocolMetadata("sqlserver", "SQLServer", fields);
    }
    
    public SQLServerProtocol(Protocol copy) {
        super(copy);
    }
    
    public SQLServerProtocol(String ip, String db, String user, String password) {
        // This constructor takes no port, so the URL uses the default port. The port field is
        // never set here, so getPort also returns the default.
        super(ip, DBUtil.DBINFO_SQLSERVER.getDriver(), user, password,
                DBUtil.DBINFO_SQLSERVER.createUrl(ip, ((Number)FIELD_PORT.getDefaultValue()).intValue(), db));
        // The protocol code is set to match PROTOCOL, so the instance carries the "sqlserver"
        // code.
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
            return DBUtil.DBINFO_SQLSERVER.createUrl(getIp(), getPort(), getDb());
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
        // The default value is typed as an Object and has to be cast to Number before intValue. It
        // is passed in as the fallback port.
        return getFieldInteger(FIELD_PORT.getCode(), ((Number)FIELD_PORT.getDefaultValue()).intValue());
    }
    
    public String getDb() {
        return checkFieldString(FIELD_DB.getCode());
    }

    @Override
    public String getDriver() {
        return DBUtil.DBINFO_SQLSERVER.getDriver();
    }
}
