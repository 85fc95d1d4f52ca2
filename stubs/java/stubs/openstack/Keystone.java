/*
 * Stand-in for an OpenStack Keystone identity service (replaces a real OpenStack for OpenstackSession).
 * Test classpath only. Its state: tenants (projects), users with their password and the tenants they
 * belong to, and the tokens it has issued (valid one hour). Serves, over plain http:
 *   POST /v2.0/tokens       {"auth":{"tenantName","passwordCredentials":{"username","password"}}}
 *                           -> 200 {"access":{"token":{"id",...},"user",...}}
 *   POST /v3/auth/tokens    {"auth":{"identity":{"password":{"user":{"name","password"}}},"scope":{"project":{"name"}}}}
 *                           -> 201, the token in the X-Subject-Token header, {"token":{...}} in the body
 *   GET  /v2.0/tenants      the token user's tenants, {"tenants":[...]} (needs X-Auth-Token)
 *   GET  /v2.0/users        the users of the token's tenant as a bare JSON array, the list shape
 *                           OpenstackSession.httpGet4List reads (needs X-Auth-Token)
 * A wrong user, password or tenant, or a missing or unknown token, is answered 401 with Keystone's error object.
 * By hand: java -cp target/classes:target/test-classes:$(cat target/cp.txt) stubs.openstack.Keystone [port]
 *   (users admin/secret in tenants admin and demo, demo/demo in demo; port 35357 by default)
 */
package stubs.openstack;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Keystone {

    private record User(String id, String name, String password, List<String> tenants) {}

    private record Token(String id, User user, String tenant, Instant expires) {}

    private static final ObjectMapper JSON = new ObjectMapper();

    /** tenant name -> id */
    private final Map<String, String> tenants = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private final HttpServer http;

    public Keystone(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public Keystone addTenant(String name) {
        tenants.put(name, UUID.randomUUID().toString().replace("-", ""));
        return this;
    }

    /** Adds a user who belongs to the given (existing) tenants. */
    public Keystone addUser(String name, String password, String... tenantNames) {
        users.put(name, new User(UUID.randomUUID().toString().replace("-", ""), name, password, List.of(tenantNames)));
        return this;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        if (method.equals("POST") && (path.equals("/v2.0/tokens") || path.equals("/v3/auth/tokens"))) {
            boolean v3 = path.startsWith("/v3");
            JsonNode auth;
            try {
                auth = JSON.readTree(ex.getRequestBody()).path("auth");
            } catch (JsonProcessingException e) {
                error(ex, 400, "Expecting to find valid JSON in request body.");
                return;
            }
            JsonNode cred = v3 ? auth.path("identity").path("password").path("user") : auth.path("passwordCredentials");
            String tenant = (v3 ? auth.path("scope").path("project").path("name") : auth.path("tenantName")).asText(null);
            User user = users.get(cred.path(v3 ? "name" : "username").asText());
            if (user == null || !user.password().equals(cred.path("password").asText())
                    || (tenant != null && !user.tenants().contains(tenant))) {
                error(ex, 401, "The request you have made requires authentication.");
                return;
            }
            Token t = new Token(UUID.randomUUID().toString().replace("-", ""), user, tenant, Instant.now().plusSeconds(3600));
            tokens.put(t.id(), t);
            Map<String, Object> project = tenant == null ? null : Map.of("id", tenants.get(tenant), "name", tenant, "enabled", true);
            Map<String, Object> u = Map.of("id", user.id(), "name", user.name());
            if (v3) {
                Map<String, Object> token = new LinkedHashMap<>(Map.of("methods", List.of("password"), "user", u,
                        "expires_at", t.expires().toString(), "issued_at", Instant.now().toString()));
                if (project != null) {
                    token.put("project", project);
                }
                ex.getResponseHeaders().add("X-Subject-Token", t.id());
                send(ex, 201, Map.of("token", token));
            } else {
                Map<String, Object> token = new LinkedHashMap<>(Map.of("id", t.id(), "expires", t.expires().toString()));
                if (project != null) {
                    token.put("tenant", project);
                }
                send(ex, 200, Map.of("access", Map.of("token", token, "user", u)));
            }
            return;
        }
        Token t = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("X-Auth-Token")));
        if (t == null || t.expires().isBefore(Instant.now())) {
            error(ex, 401, "The request you have made requires authentication.");
        } else if (method.equals("GET") && path.equals("/v2.0/tenants")) {
            List<Object> list = new ArrayList<>();
            t.user().tenants().forEach(n -> list.add(Map.of("id", tenants.get(n), "name", n, "enabled", true)));
            send(ex, 200, Map.of("tenants", list, "tenants_links", List.of()));
        } else if (method.equals("GET") && path.equals("/v2.0/users")) {
            List<Object> list = new ArrayList<>();
            users.values().stream().filter(u -> t.tenant() != null && u.tenants().contains(t.tenant()))
                    .forEach(u -> list.add(Map.of("id", u.id(), "name", u.name(), "tenantId", tenants.get(t.tenant()), "enabled", true)));
            send(ex, 200, list);
        } else {
            error(ex, 404, "Could not find resource " + path + ".");
        }
    }

    private static void error(HttpExchange ex, int code, String message) throws IOException {
        send(ex, code, Map.of("error", Map.of("code", code, "message", message,
                "title", code == 401 ? "Unauthorized" : code == 404 ? "Not Found" : "Bad Request")));
    }

    private static void send(HttpExchange ex, int status, Object body) throws IOException {
        byte[] bytes = JSON.writeValueAsString(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    public static void main(String[] args) throws IOException {
        Keystone k = new Keystone(args.length > 0 ? Integer.parseInt(args[0]) : 35357)
                .addTenant("admin").addTenant("demo").addUser("admin", "secret", "admin", "demo").addUser("demo", "demo", "demo");
        System.out.println("Keystone stand-in on http://127.0.0.1:" + k.getPort() + "/v2.0 and /v3");
    }
}
