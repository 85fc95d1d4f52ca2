/*
 * Stand-in (test classpath only) for the Oracle, SQL Server, DB2, Informix and Sybase JDBC drivers,
 * whose servers cannot be had here. Each vendor driver class (oracle.jdbc.driver.OracleDriver,
 * com.microsoft.sqlserver.jdbc.SQLServerDriver, com.ibm.db2.jcc.DB2Driver, com.informix.jdbc.IfxDriver,
 * com.sybase.jdbc4.jdbc.SybDriver) extends this class: it accepts exactly the URL that DBUtil builds for
 * its vendor, checks the login against the accounts in the "stubs.jdbc.users" setting (user:password,...)
 * and hands the work on to an H2 in-memory database named after the URL's database, in the vendor's H2
 * compatibility mode where H2 has one.
 * By hand: java -Dstubs.jdbc.users=u:p -cp ... <vendor driver class> URL USER PASSWORD SQL
 */
package stubs.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Arrays;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class H2VendorDriver implements Driver {
    private final String vendor;
    private final String mode;
    private final Pattern[] urls;

    /** mode: H2 compatibility mode; urls: accepted URL forms, group 1 (optional) is the database. */
    protected H2VendorDriver(String vendor, String mode, String... urls) {
        this.vendor = vendor;
        this.mode = mode;
        this.urls = Arrays.stream(urls).map(Pattern::compile).toArray(Pattern[]::new);
    }

    protected static void register(Driver driver) {
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private Matcher match(String url) {
        for (Pattern p : urls) {
            Matcher m = p.matcher(url);
            if (m.matches()) {
                return m;
            }
        }
        return null;
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && match(url) != null;
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        Matcher m = url == null ? null : match(url);
        if (m == null) {
            return null; // not this vendor's URL: DriverManager tries the next driver
        }
        String user = info.getProperty("user");
        String password = info.getProperty("password", "");
        boolean known = Arrays.stream(System.getProperty("stubs.jdbc.users", "").split(","))
                .anyMatch(account -> account.equals(user + ":" + password));
        if (!known) {
            throw new SQLException(vendor + ": login failed for user '" + user + "'", "28000");
        }
        String db = m.groupCount() > 0 && m.group(1) != null ? m.group(1) : "default";
        String h2 = "jdbc:h2:mem:" + vendor + "_" + db + ";DB_CLOSE_DELAY=-1" + (mode == null ? "" : ";MODE=" + mode);
        return org.h2.Driver.load().connect(h2, new Properties());
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    /** Runs one query through the driver class it is started as: URL USER PASSWORD SQL. */
    public static void main(String[] args) throws SQLException {
        try (Connection c = DriverManager.getConnection(args[0], args[1], args[2]);
                ResultSet rs = c.createStatement().executeQuery(args[3])) {
            while (rs.next()) {
                System.out.println(rs.getObject(1));
            }
        }
    }
}
