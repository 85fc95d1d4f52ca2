/*
 * Sends form POSTs and GETs through a new Apache HttpClient per call, optionally accepting any
 * server certificate and host name. Both public methods go through execute, which applies the
 * caller's headers and a timeout taken from DellLoginUtil. It decodes the body in the caller's
 * charset and turns I/O or SSL setup errors into UnsupportedOperationException. doPost also
 * returns its context so the caller can read session cookies from its cookie store.
 */
package uyun.hawk.discovery.action.protocol.common.util;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;

import uyun.hawk.discovery.common.util.ErrorUtil;

/**
 * HttpClient请求工具，可信任任意证书（自签名证书的设备）.
 */
public class HttpClientUtil {

    /**
     * DellLoginUtil.TIME_OUT is multiplied by 1000 into milliseconds and used for both the connect
     * and socket timeouts.
     */
    private static final int TIMEOUT = DellLoginUtil.TIME_OUT * 1000;

    private HttpClientUtil() {
    }

    /**
     * POST表单.
     *
     * @return "context"：请求的HttpClientContext（其cookie store保存响应的cookie），"result"：响应内容
     */
    public static Map<String, Object> doPost(String url, Map<String, String> params, String charset, boolean trustAll,
            Header[] headers) {
        HttpPost httpPost = new HttpPost(url);
        List<NameValuePair> pairs = new ArrayList<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        // Charset.forName throws for an unknown or null charset name, before any request is sent.
        httpPost.setEntity(new UrlEncodedFormEntity(pairs, Charset.forName(charset)));
        HttpClientContext context = HttpClientContext.create();
        // A fresh cookie store per call collects the cookies the response sets, and the caller
        // reads them from the "context" entry.
        context.setCookieStore(new BasicCookieStore());
        Map<String, Object> map = new HashMap<>();
        map.put("result", execute(httpPost, charset, trustAll, headers, context));
        map.put("context", context);
        return map;
    }

    /**
     * GET请求，返回响应内容.
     */
    public static String doGet(String url, String charset, boolean trustAll, Header[] headers) {
        // The GET gets a throwaway context, so any cookies it receives are lost.
        return execute(new HttpGet(url), charset, trustAll, headers, HttpClientContext.create());
    }

    private static String execute(HttpRequestBase request, String charset, boolean trustAll, Header[] headers,
            HttpClientContext context) {
        if (headers != null) {
            // setHeaders replaces every header already on the request instead of adding to them.
            request.setHeaders(headers);
        }
        // The timeout is set on the request itself, so it holds regardless of the builder's
        // defaults.
        request.setConfig(RequestConfig.custom().setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build());
        HttpClientBuilder builder = HttpClients.custom();
        try {
            if (trustAll) {
                // With trustAll, every certificate chain is accepted and host names go unchecked,
                // which lets devices with self-signed certificates connect.
                builder.setSSLContext(new SSLContextBuilder().loadTrustMaterial(null, (chain, authType) -> true).build())
                        .setSSLHostnameVerifier(NoopHostnameVerifier.INSTANCE);
            }
            try (CloseableHttpClient client = builder.build();
                    CloseableHttpResponse response = client.execute(request, context)) {
                HttpEntity entity = response.getEntity();
                // A response without an entity gives ""; otherwise the body is decoded with the
                // caller's charset.
                return entity == null ? "" : EntityUtils.toString(entity, charset);
            }
        } catch (IOException | GeneralSecurityException e) {
            // Unlike HttpUtil, a failure here is thrown, with the original exception as cause, so
            // callers must handle UnsupportedOperationException.
            throw ErrorUtil.createError(UnsupportedOperationException.class, "HTTP请求失败：" + request.getURI(), e);
        }
    }
}
