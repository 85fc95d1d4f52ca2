/*
 * Knows, per database vendor, a JDBC driver class, a default port and a URL pattern, and runs
 * parameterized queries on a caller's connection. A caller picks a DBInfo, builds a URL with
 * createUrl, opens a Connection with createConnection and passes it to queryForTable or
 * queryForValue. The connection stays with the caller, while statements and result sets are closed
 * here. Driver and SQL errors surface as RuntimeException carrying the original cause.
 */
package uyun.hawk.discovery.action.protocol.impl.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import uyun.hawk.discovery.action.protocol.impl.jdbc.entity.Row;
import uyun.hawk.discovery.action.protocol.impl.jdbc.entity.Table;
import uyun.hawk.discovery.common.util.ErrorUtil;

/**
 * 数据库工具：各厂商的驱动、默认端口与URL格式，建立连接，参数化查询.
 */
public class DBUtil {

    public static final DBInfo DBINFO_MYSQL = new DBInfo("com.mysql.cj.jdbc.Driver", 3306, "jdbc:mysql://%s:%d/%s");
    public static final DBInfo DBINFO_POSTGRESQL = new DBInfo("org.postgresql.Driver", 5432,
            "jdbc:postgresql://%s:%d/%s");
    /**
     * Oracle thin URL by service name.
     */
    public static final DBInfo DBINFO_ORACLE = new DBInfo("oracle.jdbc.driver.OracleDriver", 1521,
            "jdbc:oracle:thin:@//%s:%d/%s");
    /**
     * Oracle thin URL by SID.
     */
    public static final DBInfo DBINFO_ORACLE_SID = new DBInfo("oracle.jdbc.driver.OracleDriver", 1521,
            "jdbc:oracle:thin:@%s:%d:%s");
    /**
     * The database name goes into a databaseName property after a semicolon, not into the path.
     */
    public static final DBInfo DBINFO_SQLSERVER = new DBInfo("com.microsoft.sqlserver.jdbc.SQLServerDriver", 1433,
            "jdbc:sqlserver://%s:%d;databaseName=%s");
    public static final DBInfo DBINFO_DB2 = new DBInfo("com.ibm.db2.jcc.DB2Driver", 50000, "jdbc:db2://%s:%d/%s");
    /**
     * The db argument is the INFORMIXSERVER name.
     */
    public static final DBInfo DBINFO_INFORMIX = new DBInfo("com.informix.jdbc.IfxDriver", 9088,
            "jdbc:informix-sqli://%s:%d:INFORMIXSERVER=%s");
    /**
     * The pattern has only host and port slots, so String.format drops db. Host h and port 5000
     * give jdbc:sybase:Tds:h:5000, and the override then adds /master when db is master.
     */
    public static final DBInfo DBINFO_SYBASE = new DBInfo("com.sybase.jdbc4.jdbc.SybDriver", 5000,
            "jdbc:sybase:Tds:%s:%d") {
        @Override
        public String createUrl(String ip, int port, String db) {
            // Sybase has no default database: the name is appended only when one is given.
            String url = super.createUrl(ip, port, db);
            return db == null || db.isEmpty() ? url : url + "/" + db;
        }
    };

    private DBUtil() {
    }

    /**
     * 加载驱动并建立连接；失败时抛出RuntimeException，其cause为原始异常.
     */
    public static Connection createConnection(String driver, String url, String user, String password) {
        try {
            // Loading the class lets the driver register itself, so DriverManager can match it to
            // the URL.
            Class.forName(driver);
            return DriverManager.getConnection(url, user, password);
        } catch (ClassNotFoundException | SQLException e) {
            // A missing driver class and a failed login both end up here, and the message carries
            // the URL and the driver's text.
            throw ErrorUtil.createError(RuntimeException.class,
                    String.format("建立数据库连接失败[%s]：%s", url, e.getMessage()), e);
        }
    }

    /**
     * 执行查询，参数按顺序绑定到PreparedStatement，返回全部行.
     */
    public static Table queryForTable(Connection connection, String sql, Object... params) {
        // Resources close in reverse order, result set first, even when reading a row throws.
        try (PreparedStatement statement = prepare(connection, sql, params);
                ResultSet rs = statement.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            List<Row> rows = new ArrayList<Row>();
            while (rs.next()) {
                Map<String, Object> values = new LinkedHashMap<String, Object>();
                // Columns are read by 1-based index and keyed by label, so an alias such as AS cnt
                // becomes the key cnt. A repeated label keeps the value of the last such column.
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    values.put(meta.getColumnLabel(i), rs.getObject(i));
                }
                // Row re-keys the map without regard to case, so labels that differ only in case
                // collapse into one entry.
                rows.add(new Row(values));
            }
            return new Table(rows);
        } catch (SQLException e) {
            throw ErrorUtil.createError(RuntimeException.class, String.format("执行查询失败[%s]：%s", sql, e.getMessage()),
                    e);
        }
    }

    /**
     * 执行查询，返回第一行第一列的值；没有行时返回null.
     */
    public static Object queryForValue(Connection connection, String sql, Object... params) {
        try (PreparedStatement statement = prepare(connection, sql, params);
                ResultSet rs = statement.executeQuery()) {
            // Only the first row is read, and an empty result gives null, the same as a SQL NULL
            // in that cell.
            return rs.next() ? rs.getObject(1) : null;
        } catch (SQLException e) {
            throw ErrorUtil.createError(RuntimeException.class, String.format("执行查询失败[%s]：%s", sql, e.getMessage()),
                    e);
        }
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object... params)
            throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        try {
            // A null params array binds nothing. Otherwise each value binds to the placeholder at
            // its 1-based position, so params {5, "a"} fill the first and second ?.
            for (int i = 0; params != null && i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
        } catch (SQLException e) {
            // Closed here because the caller never receives the statement when binding fails.
            statement.close();
            throw e;
        }
        return statement;
    }

    /**
     * 一种数据库：驱动类名、默认端口与URL格式（ip、端口、库名依次代入）.
     */
    public static class DBInfo {
        private final String driver;
        private final int port;
        private final String urlFormat;

        DBInfo(String driver, int port, String urlFormat) {
            this.driver = driver;
            this.port = port;
            this.urlFormat = urlFormat;
        }

        public String getDriver() {
            return driver;
        }

        public int getPort() {
            return port;
        }

        /**
         * The port passed in, not the stored default, goes into the URL. %d needs an integer, and
         * a null ip or db is printed as "null".
         */
        public String createUrl(String ip, int port, String db) {
            return String.format(urlFormat, ip, port, db);
        }
    }
}
