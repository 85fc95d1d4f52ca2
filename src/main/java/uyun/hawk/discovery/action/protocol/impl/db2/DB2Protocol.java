/*
 * Describes a DB2 connection as a JDBC protocol. A static block registers the ip, port, db, user
 * and password fields under code "db2". The getters read those fields back and derive the JDBC URL
 * and driver from DBUtil's DB2 settings. DB2SessionFactory wraps any Protocol in this class before
 * handing it to a DB2Session.
 */
package uyun.hawk.discovery.action.protocol.impl.db2;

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
 * 对接入操作的封装
 *
 */
public class DB2Protocol extends JdbcProtocol {

    private static final long serialVersionUID = 1L;

    public static final ProtocolMetadata PROTOCOL;

    /**
     * Port field whose default comes from DBUtil's DB2 port; getPort and the four-argument
     * constructor both fall back to that default.
     */
    public static final ProtocolFieldMetadata FIELD_PORT = new ProtocolFieldMetadataNumber("port", "端口", false, DBUtil.DBINFO_DB2.getPort(), 1, 65000);
    public static final ProtocolFieldMetadata FIELD_DB = new ProtocolFieldMetadataText("db", "数据库名", false, "", 128, false);


    static {
        // Fields are listed in this order in the metadata; FIELD_IP, FIELD_USER and FIELD_PASSWORD
        // are inherited rather than declared here.
        List<ProtocolFieldMetadata> fields = new ArrayList<ProtocolFieldMetadata>();
        fields.add(FIELD_IP);
        fields.add(FIELD_PORT);
        fields.add(FIELD_DB);
        fields.add(FIELD_USER);
        fields.add(FIELD_PASSWORD);

        PROTOCOL = new ProtocolMetadata("db2", "DB2", fields);
    }

    public DB2Protocol(Protocol copy) {
        super(copy);
    }

    public DB2Protocol(String ip, String db, String user, String password) {
        // The URL is built with the default port and no port field is set, so a later getPort
        // returns that same default.
        super(ip, DBUtil.DBINFO_DB2.getDriver(), user, password, DBUtil.DBINFO_DB2.createUrl(ip, ((Number) FIELD_PORT.getDefaultValue()).intValue(), db));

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
        // A non-empty url field takes priority; otherwise the URL is rebuilt from ip, port and db,
        // so with no port set the DB2 default port is used.
        String value = getFieldString(FIELD_URL.getCode());
        if (value != null && !value.isEmpty()) {
            return value;
        }

        return DBUtil.DBINFO_DB2.createUrl(getIp(), getPort(), getDb());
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

    public String getDb() {
        return checkFieldString(FIELD_DB.getCode());
    }

    @Override
    public String getDriver() {
        // Always returns DBUtil's DB2 driver and ignores any driver stored in the fields.
        return DBUtil.DBINFO_DB2.getDriver();
    }

}
