/*
 * Supplies a single shared HttpRequest whose client accepts any server certificate and skips host
 * name checks. The constructor is private, so getDefault returns the only instance.
 */
package uyun.hawk.discovery.action.protocol.impl.http.entity;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;

/**
 * HTTPS请求，信任任意证书.
 */
public class HttpsRequest extends HttpRequest {

    private static final HttpsRequest DEFAULT = new HttpsRequest();

    private HttpsRequest() {
        super(HttpClients.custom().setSSLContext(trustAll()).setSSLHostnameVerifier(NoopHostnameVerifier.INSTANCE));
    }

    public static HttpsRequest getDefault() {
        return DEFAULT;
    }

    private static SSLContext trustAll() {
        try {
            // The trust strategy returns true for every chain and auth type, so every chain is
            // accepted.
            return new SSLContextBuilder().loadTrustMaterial(null, (chain, authType) -> true).build();
        } catch (GeneralSecurityException e) {
            // This runs while the static DEFAULT is created, so a failure here makes the class
            // fail to initialize.
            throw new IllegalStateException("无法创建HTTPS连接上下文", e);
        }
    }
}
