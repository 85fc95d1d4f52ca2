// Stand-in (test classpath only) for IBM's DB2 JDBC driver (jcc), handed on to H2 in DB2 mode
// (see stubs.jdbc.H2VendorDriver).
package com.ibm.db2.jcc;

import stubs.jdbc.H2VendorDriver;

public class DB2Driver extends H2VendorDriver {
    static {
        register(new DB2Driver());
    }

    public DB2Driver() {
        super("db2", "DB2", "jdbc:db2://[^:/;]+:\\d+/(\\w+)");
    }
}
