/*
 * Checks HttpSession GET and POST over plain http on 18080 and self-signed https on 18443. The
 * helper sets host, scheme, port and urlRoot, and each call returns an HttpResponse holding
 * status, body and headers. The second test points both schemes at port 1 and expects
 * UnsupportedOperationException.
 */
package uyun.hawk.discovery.action.protocol.impl.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.impl.http.entity.HttpResponse;

/** Job 14: the apache2 of .ci/parts/web.sh (http 18080, self-signed https 18443, /echo reflects a POST). */
class HttpSessionTest {
    static final String HOST = System.getProperty("web.host", "127.0.0.1");

    static HttpSession session(String scheme, int port, String urlRoot) {
        Protocol protocol = new Protocol();
        protocol.setField("ip", HOST);
        protocol.setField("protocol", scheme);
        protocol.setField("port", port);
        protocol.setField("urlRoot", urlRoot);
        return (HttpSession) new HttpSessionFactory().createSession(protocol);
    }

    @Test
    void getsAndPostsOverHttpAndHttps() {
        // root "/" + "index.html", root "" + "echo": each joined by one slash
        for (Object[] server : new Object[][] {{"http", 18080}, {"https", 18443}}) {
            HttpResponse page = session((String) server[0], (Integer) server[1], "/").get("index.html");
            assertEquals(200, page.getStatusCode());
            assertTrue(page.getBody().contains("hawk web"));
            // Response headers are looked up by name in a map, here the Server header the web
            // server sends.
            assertTrue(page.getHeader().get("Server").startsWith("Apache/"));

            // The form map is sent url-encoded, so the space in "hawk discovery" comes back as "+"
            // in the echoed body. The X-Probe request header is expected back among the response
            // headers.
            HttpResponse echo = session((String) server[0], (Integer) server[1], "").post("echo",
                    Collections.singletonMap("name", "hawk discovery"), Collections.singletonMap("X-Probe", "p1"));
            assertEquals(200, echo.getStatusCode());
            assertEquals("name=hawk+discovery", echo.getBody());
            assertEquals("p1", echo.getHeader().get("X-Probe"));
        }
    }

    @Test
    void unreachablePortFails() {
        assertThrows(UnsupportedOperationException.class, () -> session("http", 1, null).get());
        // post also accepts a plain string body and a null header map.
        assertThrows(UnsupportedOperationException.class, () -> session("https", 1, null).post("x", "body", null));
    }
}
