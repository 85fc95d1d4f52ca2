// Stand-in (test classpath only) for Oracle's JDBC driver: the thin URLs by service name and by SID,
// handed on to H2 in Oracle mode (see stubs.jdbc.H2VendorDriver).
package oracle.jdbc.driver;

import stubs.jdbc.H2VendorDriver;

public class OracleDriver extends H2VendorDriver {
    static {
        register(new OracleDriver());
    }

    public OracleDriver() {
        super("oracle", "Oracle", "jdbc:oracle:thin:@//[^:/;]+:\\d+/([\\w.$#]+)", "jdbc:oracle:thin:@[^:/;]+:\\d+:([\\w$#]+)");
    }
}
