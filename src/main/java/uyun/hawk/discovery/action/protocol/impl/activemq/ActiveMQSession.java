/*
 * Queries an ActiveMQ web console over HTTP with basic authentication, building each URL from the
 * protocol's IP and port. Every method sends its own request, so the connect and disconnect hooks
 * have nothing to do.
 */
package uyun.hawk.discovery.action.protocol.impl.activemq;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import uyun.hawk.discovery.action.protocol.common.HttpUtil;
import uyun.hawk.discovery.action.protocol.spi.AbstractSession;

public class ActiveMQSession extends AbstractSession<ActiveMQProtocol> {

	public ActiveMQSession(final ActiveMQProtocol params) {
		super(params);
	}

	@Override
	protected void doConnect() {

	}

	@Override
	protected void doDisconnect() {

	}

	/**
	 *
	 * 判断ActiveMQ是否存在
	 *
	 * @return boolean
	 */
	public boolean isExist() {
		String response = HttpUtil.getDataUseBasicAuth(
				"http://" + this.getParams().getIp() + ":"
						+ this.getParams().getPort() + "/admin", this.getParams().getUsername(), this.getParams().getPassword());
		return response != null && !"".equals(response);
	}

	/**
	 *
	 * 获取ActiveMQ配置信息
	 *
	 * @return JsonObject
	 */
	public JsonObject getConfigInfo() {
		// Reads the Broker MBean through the Jolokia REST endpoint, and only the broker named
		// localhost is addressed.
		String url =
				"http://" + this.getParams().getIp() + ":"
						+ this.getParams().getPort()
						+ "/api/jolokia/read/org.apache.activemq:type=Broker,brokerName=localhost";
		String resp = HttpUtil.getDataUseBasicAuth(url, this.getParams().getUsername(), this.getParams().getPassword());
		Gson gson = new Gson();
		try {
			return gson.fromJson(resp, JsonObject.class);
		} catch (Exception e) {
			// When the body is not JSON but contains "Unauthorized", a synthetic object with
			// status 401 is returned. This lets callers tell rejected credentials apart from other
			// failures, which yield null.
			if (resp != null && resp.contains("Unauthorized")) {
				return gson.fromJson("{'status':401}", JsonObject.class);
			}
			return null;
		}
	}
}
