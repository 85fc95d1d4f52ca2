/*
 * Describes the settings for a MongoDB connection (address, port, database, user, password and an
 * operation timeout) as field metadata and keeps their values in the generic field store inherited
 * from Protocol. Values go in through setField, either from the six-argument constructor or by
 * copying another Protocol, and come back out through typed getters. MongoDBSession reads these
 * getters to build its client, and MongoDBSessionFactory publishes PROTOCOL as the description of
 * this protocol.
 */
package uyun.hawk.discovery.action.protocol.impl.mongodb;

import java.util.ArrayList;
import java.util.List;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadata;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataNumber;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataText;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Const;

public class MongoDBProtocol extends Protocol {

    private static final long serialVersionUID = 1L;
    /**
     * Assigned once in the static block below, after all the FIELD_ constants it lists.
     */
    public static final ProtocolMetadata PROTOCOL;
    // ip
    public static final ProtocolFieldMetadata FIELD_IP = Const.FIELD_IP;
    //用户名
    public static final ProtocolFieldMetadata FIELD_USER = new ProtocolFieldMetadataText("user", "用户名", true, "");
    //密码
    public static final ProtocolFieldMetadata FIELD_PASSWORD = new ProtocolFieldMetadataText("password", "密码", true, "", 128, true);
    // 端口
    public static final ProtocolFieldMetadata FIELD_PORT = new ProtocolFieldMetadataNumber("port", "端口", false, 27017, 0, 65000);
    // 数据库名
    public static final ProtocolFieldMetadata FIELD_DB = new ProtocolFieldMetadataText("db", "数据库", false, "test", 128, false);
    // 超时时间
    public static final ProtocolFieldMetadata FIELD_TIMEOUT = new ProtocolFieldMetadataText("timeout", "操作超时时间(ms)", false, "30000", 128, false);

    static {
        // Static initializers run in textual order, so every FIELD_ constant above is already set
        // when it is added here.
        List<ProtocolFieldMetadata> fields = new ArrayList<>();
        fields.add(FIELD_IP);
        fields.add(FIELD_PORT);
        fields.add(FIELD_DB);
        fields.add(FIELD_USER);
        fields.add(FIELD_PASSWORD);
        fields.add(FIELD_TIMEOUT);
        PROTOCOL = new ProtocolMetadata("MongoDB", "MongoDB", fields);
    }

    /**
     * Used by MongoDBSessionFactory to wrap a Protocol that is not already a MongoDBProtocol.
     */
    public MongoDBProtocol(Protocol copy) {
        super(copy);
    }

    /**
     * The protocol code is set before the fields. Port is stored as an int. timeoutSetting is
     * stored as text and later parsed with Long.parseLong by MongoDBSession, so it must be a whole
     * number of milliseconds, such as "30000".
     */
    public MongoDBProtocol(String ip, int port, String db, String user, String password, String timeoutSetting) {
        setCode(PROTOCOL.getCode());
        setField(FIELD_IP.getCode(), ip);
        setField(FIELD_DB.getCode(), db);
        setField(FIELD_PORT.getCode(), port);
        setField(FIELD_USER.getCode(), user);
        setField(FIELD_PASSWORD.getCode(), password);
        setField(FIELD_TIMEOUT.getCode(), timeoutSetting);
    }

    /**
     * 获取IP.
     *
     * @return ip
     */
    public String getIp() {
        return checkFieldString(FIELD_IP.getCode());
    }

    public String getUsername() {
        return checkFieldString(FIELD_USER.getCode());
    }

    public String getPassword() {
        return checkFieldString(FIELD_PASSWORD.getCode());
    }

    /**
     * 获取端口.
     *
     * @return 端口
     */
    public int getPort() {
        // If the port field is not set, getPort falls back to FIELD_PORT's default of 27017,
        // unboxed from the metadata's Number.
        return getFieldInteger(FIELD_PORT.getCode(), ((Number) FIELD_PORT.getDefaultValue()).intValue());
    }

    /**
     * 获取数据库
     *
     * @return string
     */
    public String getDb() {
        return checkFieldString(FIELD_DB.getCode());
    }

    public String getTimeoutSetting() {
        // The timeout is returned as the raw string. Converting it to a number is left to
        // MongoDBSession.
        return checkFieldString(FIELD_TIMEOUT.getCode());
    }

}
