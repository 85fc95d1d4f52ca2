// Stand-in (test classpath only) for IBM's Informix JDBC driver; H2 has no Informix mode, so it hands
// the work on to H2 in its regular mode, one database per INFORMIXSERVER (see stubs.jdbc.H2VendorDriver).
package com.informix.jdbc;

import stubs.jdbc.H2VendorDriver;

public class IfxDriver extends H2VendorDriver {
    static {
        register(new IfxDriver());
    }

    public IfxDriver() {
        super("informix", null, "jdbc:informix-sqli://[^:/;]+:\\d+:INFORMIXSERVER=(\\w+)");
    }
}
