/*
 * Issues REST calls for an OpenStack connection and never lets their exceptions escape. Every
 * request method returns a Map: the decoded response on success, or a map holding only the key
 * "exception" on failure, so callers must check for that key before using the result. Connecting
 * copies the configured Keystone version from the protocol into the session, and disconnecting
 * releases nothing.
 */
package uyun.hawk.discovery.action.protocol.impl.openstack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uyun.hawk.discovery.action.protocol.spi.AbstractSession;
import uyun.hawk.discovery.action.protocol.support.rest.HttpHeader;
import uyun.hawk.discovery.action.protocol.support.rest.MapUtil;
import uyun.hawk.discovery.action.protocol.support.rest.RestClient;

public class OpenstackSession extends AbstractSession<OpenstackProtocol> {
	private String keystoneVersion;
	private String token;

	public OpenstackSession(OpenstackProtocol params) {
		super(params);
	}

	@Override
	protected void doConnect() {
		// Until doConnect runs, getKeystoneVersion returns null.
		keystoneVersion = getParams().getVersion();
	}

	@Override
	protected void doDisconnect() {
	}
	
	/**
	 * 发送http get 请求获取信息
	 * 
	 * @return 返回Map<String, Object>，出错时返回含有exception的map
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> httpGet(String url, Map<String, String> headers) {
		Map<String, Object> map = null;
		try {
			// The cast to Map is checked at runtime, so a non-map response throws
			// ClassCastException inside the try and comes back as an error map.
			map = (Map<String, Object>) RestClient.get(url, HttpHeader.create(headers));
		} catch (Exception e) {
			return createErrorMap(e);
		}
		return map;
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> httpGet(String url, Map<String, String> headers, int timeOut) {
		Map<String, Object> map = null;
		try {
			// Same as the overload above, except that timeOut is handed to RestClient unchanged.
			map = (Map<String, Object>) RestClient.get(url, HttpHeader.create(headers), timeOut);
		} catch (Exception e) {
			return createErrorMap(e);
		}
		return map;
	}

	/**
	 * @return 返回Map<String, Object> dataMap，dataMap含有dataList，用于远程调用返回值是List时用
	 */
	public Map<String, Object> httpGet4List(String url, Map<String, String> headers, int timeOut) {
		Map<String, Object> dataMap = null;
		try {
			// RestClient is asked for a List, and the list is wrapped under "dataList" so success
			// and failure are both maps, told apart by their key.
			List<?> dataList = (List<?>) RestClient.get(url, HttpHeader.create(headers), timeOut, List.class);
			dataMap = new HashMap<String, Object>();
			dataMap.put("dataList", dataList);
		} catch (Exception e) {
			return createErrorMap(e);
		}
		return dataMap;
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> httpPost(String url, Map<String, String> headers, Object data) {
		Map<String, Object> result = null;
		try {
			// data is passed to RestClient.post as is, with no conversion here.
			result = (Map<String, Object>) RestClient.post(url, HttpHeader.create(headers), data);
		} catch (Exception e) {
			return createErrorMap(e);
		}
		return result;
	}

	/**
	 * 创建一个指定异常的map
	 */
	private Map<String, Object> createErrorMap(Exception e) {
		Map<String, Object> errorMap = new HashMap<String, Object>();
		errorMap.put("exception", e);
		return errorMap;
	}

	public Object getMapValue(Map<String, ?> map, String key) {
		try {
			// On failure the error map itself is returned as the value, so a caller cannot tell a
			// map-valued entry from an error without checking for the "exception" key.
			return MapUtil.getValue(map, key);
		} catch (Exception e) {
			return createErrorMap(e);
		}
	}

	public String getKeystoneVersion() {
		return keystoneVersion;
	}

	public String getToken() {
		return token;
	}
}
