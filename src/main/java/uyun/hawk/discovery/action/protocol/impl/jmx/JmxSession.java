/*
 * Opens a JMX connection over RMI for a JmxProtocol and keeps the connector and its MBean server
 * connection until disconnect. doConnect and doDisconnect override the AbstractSession hooks.
 * getConnection returns null before a successful connect and after a disconnect. Failing to reach
 * the port or to connect raises UnsupportedOperationException.
 */
package uyun.hawk.discovery.action.protocol.impl.jmx;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uyun.hawk.discovery.action.protocol.spi.AbstractSession;
import uyun.hawk.discovery.common.net.NetUtil;
import uyun.hawk.discovery.common.util.ErrorUtil;

/**
 * Session over a JMX RMI connector; doConnect sets connection, and getConnection hands it out.
 */
public class JmxSession extends AbstractSession<JmxProtocol> {
	private static final Logger logger = LoggerFactory.getLogger(JmxSession.class);

	/**
	 * Kept so doDisconnect can close it; null while not connected.
	 */
	private JMXConnector connector;

	private MBeanServerConnection connection;

	public JmxSession(JmxProtocol protocol) {
		super(protocol);
	}

	public MBeanServerConnection getConnection() {
		return this.connection;
	}

	@Override
	protected void doConnect() {
		JmxProtocol protocol = getParams();
		String ip = protocol.getIp();
		int port = protocol.getPort();
		// RMI has no connect timeout of its own, so the port is probed within the protocol timeout
		// first.
		if (!NetUtil.pingTcp(ip, port, protocol.getTimeout())) {
			throw new UnsupportedOperationException(String.format("JMX会话创建失败，目标主机[%s : %d]无回应。", ip, port));
		}
		Map<String, Object> env = new HashMap<String, Object>();
		// Credentials are sent only when a user is set.
		if (protocol.getUsername() != null && !protocol.getUsername().isEmpty()) {
			// The credentials array holds the user first and then the password, which may be null.
			env.put(JMXConnector.CREDENTIALS, new String[] { protocol.getUsername(), protocol.getPassword() });
		}
		try {
			JMXServiceURL url = new JMXServiceURL(String.format("service:jmx:rmi:///jndi/rmi://%s:%d/jmxrmi", ip, port));
			this.connector = JMXConnectorFactory.connect(url, env);
			this.connection = this.connector.getMBeanServerConnection();
		} catch (IOException | SecurityException e) {
			// SecurityException covers rejected credentials, and both cases keep the original
			// cause.
			throw ErrorUtil.createError(UnsupportedOperationException.class, String.format("JMX会话无法连接[%s : %d]。", ip, port), e);
		}
	}

	@Override
	protected void doDisconnect() {
		if (this.connector == null)
			return;
		try {
			this.connector.close();
		} catch (IOException e) {
			ErrorUtil.logWarn(logger, String.format("关闭JMX会话失败[%s]", getParams()), e);
		} finally {
			// Cleared even when close fails, so a later disconnect returns at once and
			// getConnection returns null.
			this.connector = null;
			this.connection = null;
		}
	}
}
