// Stand-in (test classpath only) for Microsoft's SQL Server JDBC driver (mssql-jdbc), handed on to H2
// in MSSQLServer mode (see stubs.jdbc.H2VendorDriver).
package com.microsoft.sqlserver.jdbc;

import stubs.jdbc.H2VendorDriver;

public class SQLServerDriver extends H2VendorDriver {
    static {
        register(new SQLServerDriver());
    }

    public SQLServerDriver() {
        super("sqlserver", "MSSQLServer", "jdbc:sqlserver://[^:/;]+:\\d+;databaseName=(\\w+)");
    }
}
