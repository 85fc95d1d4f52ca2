// Stand-in (test classpath only) for SAP's Sybase jConnect driver; H2 has no Sybase mode, so it hands
// the work on to H2 in its regular mode (see stubs.jdbc.H2VendorDriver).
package com.sybase.jdbc4.jdbc;

import stubs.jdbc.H2VendorDriver;

public class SybDriver extends H2VendorDriver {
    static {
        register(new SybDriver());
    }

    public SybDriver() {
        super("sybase", null, "jdbc:sybase:Tds:[^:/;]+:\\d+(?:/(\\w+))?");
    }
}
