/*
 * Sends one-off HTTP requests through Apache HttpClient and turns I/O failures into a null result
 * instead of an exception. Every call goes through execute, which builds a fresh client with
 * default timeouts, reads the body as UTF-8 and closes both client and response. The GET helpers
 * add a Basic Authorization header first. The WebLogic helper posts a form and reads one cookie
 * from a per-call cookie store.
 */
package uyun.hawk.discovery.action.protocol.common;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uyun.hawk.discovery.common.util.ErrorUtil;

/**
 * HTTP请求工具：返回响应内容，请求失败时返回null.
 */
public class HttpUtil {

    private static final Logger logger = LoggerFactory.getLogger(HttpUtil.class);

    /**
     * In milliseconds, used for both the connect and socket timeouts, so each is 10 seconds.
     */
    private static final int TIMEOUT = 10000;

    private HttpUtil() {
    }

    /**
     * GET请求；URL中的 user:password@ 作为Basic认证发送.
     *
     * @return 响应内容（无内容时为""），请求失败时为null
     */
    public static String getHttpResponse(String url) {
        HttpGet httpGet = new HttpGet(url);
        String userInfo = httpGet.getURI().getUserInfo();
        if (userInfo != null) {
            httpGet.addHeader("Authorization", basicAuth(userInfo));
        }
        return getHttpResponse(httpGet);
    }

    /**
     * 执行GET请求，任何状态码都返回响应内容.
     */
    public static String getHttpResponse(HttpGet httpGet) {
        return execute(httpGet, null);
    }

    /**
     * 以Basic认证执行GET请求.
     */
    public static String getDataUseBasicAuth(String url, String user, String password) {
        HttpGet httpGet = new HttpGet(url);
        httpGet.addHeader("Authorization", basicAuth(user + ":" + password));
        return getHttpResponse(httpGet);
    }

    /**
     * 提交WebLogic登录表单，返回响应设置的指定cookie的值，没有时为null.
     */
    public static String getSessionId4WebLogic(HttpPost httpPost, List<NameValuePair> params, String cookieName) {
        // The form parameters are URL-encoded as UTF-8.
        httpPost.setEntity(new UrlEncodedFormEntity(params, StandardCharsets.UTF_8));
        HttpClientContext context = HttpClientContext.create();
        context.setCookieStore(new BasicCookieStore());
        // The returned body is ignored; the answer comes from the cookies the client stored in the
        // context's store while executing.
        execute(httpPost, context);
        // Returns the first cookie whose name matches exactly, case included, or null when none
        // matches.
        for (Cookie cookie : context.getCookieStore().getCookies()) {
            if (cookie.getName().equals(cookieName)) {
                return cookie.getValue();
            }
        }
        return null;
    }

    /**
     * Base64-encodes the UTF-8 bytes of user:password, so "a:b" becomes "Basic YTpi".
     */
    private static String basicAuth(String userInfo) {
        return "Basic " + Base64.getEncoder().encodeToString(userInfo.getBytes(StandardCharsets.UTF_8));
    }

    private static String execute(HttpRequestBase request, HttpClientContext context) {
        // A config set by the caller (WebLogicSession sets its own timeouts) wins over this default.
        RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build();
        // The client is built per call and closed together with the response, so no connection
        // outlives the request.
        try (CloseableHttpClient client = HttpClients.custom().setDefaultRequestConfig(config).build();
                CloseableHttpResponse response = client.execute(request, context)) {
            HttpEntity entity = response.getEntity();
            // A response without an entity yields "", which callers can tell apart from a failure,
            // which yields null.
            return entity == null ? "" : EntityUtils.toString(entity, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Only IOException is logged and mapped to null; runtime exceptions from the client
            // still propagate.
            ErrorUtil.logWarn(logger, "HTTP请求失败：" + request.getURI(), e);
            return null;
        }
    }
}
