/*
 * Scrapes an Apache HTTP server's /server-status and /server-info pages without authentication and
 * parses the HTML with jsoup. It detects the server, reads its version and collects tuning values
 * into a map. Each public method fetches its page afresh, so the connect and disconnect hooks are
 * empty and the methods may be called in any order.
 */
package uyun.hawk.discovery.action.protocol.impl.apache;

import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uyun.hawk.discovery.action.protocol.common.HttpUtil;
import uyun.hawk.discovery.action.protocol.spi.AbstractSession;

public class ApacheSession extends AbstractSession<ApacheProtocol> {

	private static final Logger logger = LoggerFactory.getLogger(ApacheSession.class);

	public ApacheSession(final ApacheProtocol params) {
		super(params);
	}

	@Override
	protected void doConnect() {

	}

	@Override
	protected void doDisconnect() {

	}

	public boolean isExist() {
		// Any non-empty /server-status body counts as the server being present.
		String response = HttpUtil.getHttpResponse("http://" + this.getParams().getIp() + ":" + this.getParams().getPort() + "/server-status");
		return response != null && !"".equals(response);
	}

	/**
	 *
	 * 获取apache的版本信息
	 *
	 * @return String
	 */
	public String getVersion() {
		String response = HttpUtil.getHttpResponse("http://" + this.getParams().getIp() + ":" + this.getParams().getPort() + "/server-status");
		// A null response is parsed as empty HTML, so the lookups below find nothing and the
		// method returns an empty string.
		Document doc = Jsoup.parse(response == null ? "" : response);
		Elements dl = doc.getElementsByTag("dl");
		if (dl != null && dl.size() > 0) {
			Elements dt = dl.first().getElementsByTag("dt");
			if (dt != null && dt.size() > 0) {
				try {
					// Takes the untrimmed text between the first and second colon of the first dt
					// in the first dl, so "Server Version: X" yields " X". Text with no colon
					// throws here and is reported as an empty string.
					return dt.first().text().split(":")[1];
				} catch (Exception e) {
					logger.error("获取apache版本信息失败", e);
					return "";
				}
			}
		}
		return "";
	}

	/**
	 *
	 * 从apache server-info中获取部分信息
	 */
	public Map<String, Object> getServerInfo() {
		String response = HttpUtil.getHttpResponse("http://" + this.getParams().getIp() + ":" + this.getParams().getPort() + "/server-info");

		Document doc = Jsoup.parse(response == null ? "" : response);
		Elements dts = doc.getElementsByTag("dt");
		Map<String, Object> map = new HashMap<String, Object>();
		if (dts != null) {
			int i = 0;
			for (Element el : dts) {
				// Timeout text, once the label, non-breaking spaces and repeated spaces are
				// removed, must split into exactly four tokens. For example, "a: 60 b: 5" gives
				// connTimeOut 60 and keepAliveTimeOut 5.
				Elements e = el.getElementsMatchingText("Timeouts:");
				if (e != null && !e.isEmpty()) {
					i++;
					String timeout = e.first().text();
					timeout = timeout.replace("Timeouts:", "").replace('\u00a0', ' ').trim().replaceAll(" +", " ");
					String[] timeoutStrs = timeout.split(" ");
					if (timeoutStrs.length == 4) {
						try {
							map.put("connTimeOut", timeoutStrs[1].trim());
							map.put("keepAliveTimeOut", timeoutStrs[3].trim());
						} catch (Exception e2) {

						}
					}

				}

				Elements threads = el.getElementsMatchingText("MPM Information:");
				if (threads != null && !threads.isEmpty()) {
					i++;
					String maxDaemons = threads.first().text();
					String maxDaemonsStr = "MPM Information: Max Daemons:";
					int beginIndex = maxDaemonsStr.length();
					// The count is cut between the fixed label length and "Threaded", so "MPM
					// Information: Max Daemons: 250 Threaded: yes" gives "250". The text must
					// contain "Threaded" after the label, or substring throws.
					int end = maxDaemons.indexOf("Threaded");
					maxDaemons = maxDaemons.substring(beginIndex, end).trim();
					map.put("maxDaemons", maxDaemons);
				}

				Elements rootFiles = el.getElementsMatchingText("Server Root:");
				if (rootFiles != null && !rootFiles.isEmpty()) {
					i++;
					String rootFileStr = rootFiles.first().text();
					map.put("rootFile", rootFileStr.replace("Server Root:", "").trim());
				}
			}
		}

		Elements keepAliveOn = doc.select("tt:contains(KeepAlive On)");
		if (keepAliveOn != null && !keepAliveOn.isEmpty()) {
			map.put("keepalive", true);// 开启分配个true
		}
		// Off is checked after On, so a page that holds both ends with keepalive false.
		Elements keepAliveOff = doc.select("tt:contains(KeepAlive Off)");
		if (keepAliveOff != null && !keepAliveOff.isEmpty()) {
			map.put("keepalive", false);// 关闭分配个false
		}

		Elements keepAliveTimeout = doc.select("tt:contains(KeepAliveTimeout)");
		// Only the second tt that mentions the directive is read, and the value is whatever
		// follows its name, so "KeepAliveTimeout 5" gives "5". This key differs in case from
		// keepAliveTimeOut, so both keys can appear.
		if (keepAliveTimeout != null && keepAliveTimeout.size() > 1) {
			String keepAliveTimeoutStrValue = keepAliveTimeout.get(1).text();
			keepAliveTimeoutStrValue = keepAliveTimeoutStrValue.substring(keepAliveTimeoutStrValue.indexOf("KeepAliveTimeout") + "KeepAliveTimeout".length()).trim();
			map.put("keepAliveTimeout", keepAliveTimeoutStrValue);
		}

		Elements maxKeepAliveRequests = doc.select("tt:contains(MaxKeepAliveRequests)");
		if (maxKeepAliveRequests != null && maxKeepAliveRequests.size() > 1) {
			String maxKeepAliveRequestsStrValue = maxKeepAliveRequests.get(1).text();
			maxKeepAliveRequestsStrValue = maxKeepAliveRequestsStrValue.substring(maxKeepAliveRequestsStrValue.indexOf("MaxKeepAliveRequests") + "MaxKeepAliveRequests".length()).trim();
			map.put("maxKeepAliveRequests", maxKeepAliveRequestsStrValue);
		}

		return map;
	}

}
