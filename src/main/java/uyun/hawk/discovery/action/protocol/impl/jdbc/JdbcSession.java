/*
 * Runs SQL over one JDBC connection for a discovery session. doConnect opens the connection from
 * the protocol's driver, URL, username and password. query, queryForObject and queryForValue all
 * pass that same connection to DBUtil, so they only work after a successful connect. doDisconnect
 * closes it.
 */
package uyun.hawk.discovery.action.protocol.impl.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uyun.hawk.discovery.action.protocol.impl.jdbc.entity.Row;
import uyun.hawk.discovery.action.protocol.impl.jdbc.entity.Table;
import uyun.hawk.discovery.action.protocol.spi.AbstractSession;
import uyun.hawk.discovery.common.util.ErrorUtil;

public class JdbcSession<T extends JdbcProtocol> extends AbstractSession<T> {
	private static final Logger logger = LoggerFactory.getLogger(JdbcSession.class);

	private static final int JDBC_CONNECT_TIMEOUT_SECONDS = 5;

	private Connection connection;

	static {
		// The DriverManager login timeout applies to the whole JVM, so loading this class limits
		// every later DriverManager login in the process to 5 seconds, not just this session's.
		DriverManager.setLoginTimeout(JDBC_CONNECT_TIMEOUT_SECONDS);
	}

	public JdbcSession(T protocol) {
		super(protocol);
	}

	public Table query(String sql, Object... params) {
		return DBUtil.queryForTable(this.connection, sql, params);
	}

	public Row queryForObject(String sql, Object... params) {
		Table table = query(sql, params);

		// A null result and an empty result both give null, and any rows after the first are
		// dropped.
		if (table == null || table.getRowCount() == 0) {
			return null;
		}

		return table.getRow(0);
	}

	public Object queryForValue(String sql, Object... params) {
		return DBUtil.queryForValue(this.connection, sql, params);
	}

	protected void doConnect() {
		try {
			String url = getParams().getUrl();
			if (logger.isDebugEnabled()) {
				logger.debug("建立数据库连接：" + url);
			}

			this.connection = DBUtil.createConnection(getParams().getDriver(), url, getParams().getUsername(),
					getParams().getPassword());
		} catch (RuntimeException e) {
			logger.error("无法根据此参数建立连接:" + getParams().getUsername() + "\r\n", e);
			if (logger.isDebugEnabled()) {
				logger.debug("建立数据库连接失败：", e);
			}
			// A failure caused by SQLException is rethrown as UnsupportedOperationException with
			// only its message and without the cause; any other runtime failure is rethrown
			// unchanged.
			if (e.getCause() != null && (e.getCause() instanceof SQLException))
				throw new UnsupportedOperationException(e.getMessage());

			throw e;
		}
	}

	protected void doDisconnect() {
		try {
			this.connection.close();
		} catch (SQLException e) {
			// A failed close is only logged, so disconnect never throws SQLException.
			ErrorUtil.logWarn(logger, String.format("关闭数据库连接失败[%s]", getParams()), e);
		}
	}
}
