// Stand-in (test classpath only) for Oracle's JDBC driver: the thin URLs by service name and by SID,
// handed on to H2 in Oracle mode (see stubs.jdbc.H2VendorDriver). As on an instance with db_domain set,
// a service name is db_name.db_domain (it has a dot) and a SID has none.
package oracle.jdbc.driver;

import stubs.jdbc.H2VendorDriver;

public class OracleDriver extends H2VendorDriver {
    static {
        register(new OracleDriver());
    }

    public OracleDriver() {
        super("oracle", "Oracle", "jdbc:oracle:thin:@//[^:/;]+:\\d+/([\\w$#]+\\.[\\w.$#]+)", "jdbc:oracle:thin:@[^:/;]+:\\d+:([\\w$#]+)");
    }
}
