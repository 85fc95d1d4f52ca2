/*
 * Issues single GET or POST requests against the host described by an HttpProtocol. Each call
 * builds a URL from the protocol type, IP, port, configured root path and an optional extra path.
 * It then hands that URL to the shared default HttpRequest instance for http, or HttpsRequest for
 * anything else. Connect and disconnect do nothing, so a session keeps no connection state between
 * calls. Any failure during a request is rethrown through ErrorUtil with
 * UnsupportedOperationException as the error type and the URL in the message.
 */
package uyun.hawk.discovery.action.protocol.impl.http;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uyun.hawk.discovery.action.protocol.common.HttpProtocolType;
import uyun.hawk.discovery.action.protocol.impl.http.entity.HttpRequest;
import uyun.hawk.discovery.action.protocol.impl.http.entity.HttpResponse;
import uyun.hawk.discovery.action.protocol.impl.http.entity.HttpsRequest;
import uyun.hawk.discovery.action.protocol.spi.AbstractSession;
import uyun.hawk.discovery.common.util.ErrorUtil;

/**
 * HTTP/HTTPS会话.
 */
public class HttpSession extends AbstractSession<HttpProtocol> {
    private static final Logger logger = LoggerFactory.getLogger(HttpSession.class);

    public HttpSession(HttpProtocol protocol) {
        super(protocol);
    }

    /**
     * This is a no-op because each request goes through the shared request helpers rather than a
     * connection held by the session.
     */
    @Override
    protected void doConnect() {
        // do nothing
    }

    @Override
    protected void doDisconnect() {
        // do nothing
    }

    /**
     * 执行GET请求
     * 
     * @return 响应
     */
    public HttpResponse get() {
        // A null path makes appendUrl skip, so only the configured root path is requested.
        return this.get(null);
    }

    /**
     * 执行GET请求
     * 
     * @param path
     *            要追加的路径
     * @return 响应
     */
    public HttpResponse get(String path) {
        StringBuilder url = new StringBuilder();
        url.append(getParams().getProtocol()).append("://").append(getParams().getIp()).append(":").append(getParams().getPort());
        appendUrl(url, getParams().getUrlRoot());
        appendUrl(url, path);
        String urlStr = url.toString();
        try {
            // The guard means String.format runs only when debug logging is on.
            if (logger.isDebugEnabled()) {
                logger.debug(String.format("HTTP GET开始[URL：%s]", url));
            }
            // Any type other than http goes to the HTTPS helper.
            if (getParams().getProtocol().equals(HttpProtocolType.http)) {
                return HttpRequest.getDefault().get(urlStr);
            }
            return HttpsRequest.getDefault().get(urlStr);
        } catch (Throwable e) {
            throw ErrorUtil.createError(UnsupportedOperationException.class, "无法HTTP GET：" + urlStr, e);
        }
    }

    /**
     * 执行POST请求
     * 
     * @param path
     *            要追加的路径
     * @param content
     *            请求内容(作为"__content__"参数)
     * @param propertys
     *            请求属性
     * @return 响应
     */
    public HttpResponse post(String path, String content, Map<String, String> propertys) {
        // The raw content travels as the single parameter named "__content__" in the params map
        // passed to the other overload.
        Map<String, String> params = new HashMap<>();
        params.put("__content__", content);
        return this.post(path, params, propertys);
    }

    /**
     * 执行POST请求
     * 
     * @param path
     *            要追加的路径
     * @param params
     *            参数
     * @param propertys
     *            请求属性
     * @return 响应
     */
    public HttpResponse post(String path, Map<String, String> params, Map<String, String> propertys) {
        // Builds the URL exactly as get does, so the root and path joining rules are the same for
        // both methods.
        StringBuilder url = new StringBuilder();
        url.append(getParams().getProtocol()).append("://").append(getParams().getIp()).append(":").append(getParams().getPort());
        appendUrl(url, getParams().getUrlRoot());
        appendUrl(url, path);
        String urlStr = url.toString();
        try {
            if (logger.isDebugEnabled()) {
                logger.debug(String.format("HTTP POST开始[URL：%s]", url));
            }
            if (getParams().getProtocol().equals(HttpProtocolType.http)) {
                return HttpRequest.getDefault().post(urlStr, params, propertys);
            }
            return HttpsRequest.getDefault().post(urlStr, params, propertys);
        } catch (Throwable e) {
            throw ErrorUtil.createError(UnsupportedOperationException.class, "无法HTTP POST：" + urlStr, e);
        }
    }

    /**
     * Joins path onto url with one slash at the seam. A path starting with "/" after a trailing
     * slash drops its own slash, and a path without a leading slash after a non-slash gets one
     * added. The mixed cases are appended as-is, and a null or empty path is ignored. url must be
     * non-empty, which holds because callers start it with the scheme.
     */
    private static void appendUrl(StringBuilder url, String path) {
        if (path == null || path.isEmpty()) {
            return;
        }
        if (path.charAt(0) == '/' && url.charAt(url.length() - 1) == '/') {
            url.append(path.substring(1));
        } else if (path.charAt(0) != '/' && url.charAt(url.length() - 1) != '/') {
            url.append("/").append(path);
        } else {
            url.append(path);
        }
    }
    
    /**
     * Manual check that sends a GET to three hosts, using the default or a given port, and prints
     * each response's Server header.
     */
    public static void main(String[] args) {
        HttpSession session = new HttpSession(new HttpProtocol("bing.com"));
        HttpResponse response = session.get();
        System.out.println(response.getHeader().get("Server"));
        session = new HttpSession(new HttpProtocol("vendor.example"));
        response = session.get();
        System.out.println(response.getHeader().get("Server"));
        session = new HttpSession(new HttpProtocol("127.0.0.1",8080));
        response = session.get();
        System.out.println(response.getHeader().get("Server"));
    }
}
