/*
 * Wraps one Apache HttpClient that is built once and reused for every GET and form POST it sends.
 * Each call returns the status, the UTF-8 body and the headers as an HttpResponse. The shared
 * default instance serves plain requests, while a subclass can pass its own builder to change the
 * connection setup, as HttpsRequest does for certificates. I/O errors reach the caller as
 * IOException.
 */
package uyun.hawk.discovery.action.protocol.impl.http.entity;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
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
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * HTTP请求.
 */
public class HttpRequest {

    /**
     * In milliseconds, used for both the connect and socket timeouts through the client's default
     * request config.
     */
    private static final int TIMEOUT = 10000;

    /**
     * Built at class load; every caller of getDefault shares this one client.
     */
    private static final HttpRequest DEFAULT = new HttpRequest(HttpClients.custom());

    private final CloseableHttpClient client;

    protected HttpRequest(HttpClientBuilder builder) {
        // Each request stands alone: no cookies are carried from one request to the next.
        RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build();
        // The default config applies to any request without its own config, and none of the
        // requests built here set one.
        this.client = builder.setDefaultRequestConfig(config).disableCookieManagement().build();
    }

    public static HttpRequest getDefault() {
        return DEFAULT;
    }

    public HttpResponse get(String url) throws IOException {
        return execute(new HttpGet(url), null);
    }

    /**
     * @param params 表单参数
     * @param propertys 请求头
     */
    public HttpResponse post(String url, Map<String, String> params, Map<String, String> propertys) throws IOException {
        HttpPost httpPost = new HttpPost(url);
        // With null params, the POST is sent with no body.
        if (params != null) {
            List<NameValuePair> pairs = new ArrayList<>();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
            httpPost.setEntity(new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8));
        }
        return execute(httpPost, propertys);
    }

    private HttpResponse execute(HttpRequestBase request, Map<String, String> propertys) throws IOException {
        if (propertys != null) {
            for (Map.Entry<String, String> entry : propertys.entrySet()) {
                // setHeader replaces any header of the same name, so each propertys entry sends
                // exactly one value.
                request.setHeader(entry.getKey(), entry.getValue());
            }
        }
        // Closing the response after reading releases its connection back to the reused client.
        try (CloseableHttpResponse response = client.execute(request)) {
            HttpEntity entity = response.getEntity();
            String body = entity == null ? "" : EntityUtils.toString(entity, StandardCharsets.UTF_8);
            // Any status code, including 4xx and 5xx, is returned as a normal result rather than
            // thrown.
            HttpResponse result = new HttpResponse(response.getStatusLine().getStatusCode(), body);
            for (Header header : response.getAllHeaders()) {
                // Repeated header names are merged by HttpResponse.addHeader.
                result.addHeader(header.getName(), header.getValue());
            }
            return result;
        }
    }
}
