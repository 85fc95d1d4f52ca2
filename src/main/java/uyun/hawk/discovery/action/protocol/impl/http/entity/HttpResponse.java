/*
 * Carries a response's status code, body and headers in arrival order. Headers can be added only
 * from within this package, which HttpRequest does after reading the body.
 */
package uyun.hawk.discovery.action.protocol.impl.http.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTTP响应：状态码、内容与响应头.
 */
public class HttpResponse {

    private final int statusCode;

    private final String body;

    private final Map<String, String> header = new LinkedHashMap<>();

    public HttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    /**
     * A header sent more than once keeps all its values, joined by ", ".
     */
    void addHeader(String name, String value) {
        header.merge(name, value, (a, b) -> a + ", " + b);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    public Map<String, String> getHeader() {
        // Returns the live map, so changes made by a caller show up in this response.
        return header;
    }
}
