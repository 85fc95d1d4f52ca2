/*
 * Tests the OpenStack session's Keystone HTTP helpers against stubs.openstack.Keystone, started
 * once for the class on an ephemeral port with tenants admin and demo, user admin in both and user
 * demo in demo. Each session is built from Protocol fields and connected. The first test posts a
 * v2.0 and a v3 token request, pulls the token out of the reply with getMapValue's dotted paths,
 * and sends it as X-Auth-Token to list tenants and users. The second test checks that refusals and
 * missing paths come back as maps holding an exception key, which the assertions read directly.
 */
package uyun.hawk.discovery.action.protocol.impl.openstack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.openstack.Keystone;
import uyun.hawk.discovery.action.protocol.api.Protocol;

/** Job 20: the Keystone stand-in stubs.openstack.Keystone (admin in tenants admin and demo, demo in demo). */
class OpenstackSessionTest {
    /**
     * Shared by both tests; created in start and stopped in stop.
     */
    static Keystone keystone;
    static String base;

    @BeforeAll
    static void start() throws Exception {
        keystone = new Keystone(0).addTenant("admin").addTenant("demo")
                .addUser("admin", "secret", "admin", "demo").addUser("demo", "demo", "demo");
        // Ends in a slash, so paths such as v2.0/tenants are appended directly.
        base = "http://127.0.0.1:" + keystone.getPort() + "/";
    }

    @AfterAll
    static void stop() {
        keystone.stop();
    }

    /**
     * connect is called here, so every session the tests use is already connected; tenant demo is
     * the scope asked for.
     */
    static OpenstackSession session(String version) {
        Protocol protocol = new Protocol();
        protocol.setField("ip", "127.0.0.1");
        protocol.setField("port", keystone.getPort());
        protocol.setField("version", version);
        protocol.setField("tenant", "demo");
        protocol.setField("user", "admin");
        protocol.setField("password", "secret");
        OpenstackSession session = (OpenstackSession) new OpenstackSessionFactory().createSession(protocol);
        session.connect();
        return session;
    }

    /**
     * Builds a v2.0 password-credentials body for user admin in tenant demo; only the password
     * varies, so the refusal test can send a wrong one.
     */
    static Map<String, Object> v2Auth(String password) {
        return Map.of("auth", Map.of("tenantName", "demo", "passwordCredentials", Map.of("username", "admin", "password", password)));
    }

    @Test
    void tokenThenResources() {
        OpenstackSession session = session("v2.0");
        Map<String, Object> access = session.httpPost(base + session.getKeystoneVersion() + "/tokens", null, v2Auth("secret"));
        assertEquals("demo", session.getMapValue(access, "access.token.tenant.name"));
        Map<String, String> auth = Map.of("X-Auth-Token", (String) session.getMapValue(access, "access.token.id"));
        // A path through a list gathers the field from each element: tenants.name yields [admin,
        // demo].
        assertEquals(List.of("admin", "demo"), session.getMapValue(session.httpGet(base + "v2.0/tenants", auth), "tenants.name"));
        // httpGet4List puts the list reply under dataList, so the path starts there.
        assertEquals(List.of("admin", "demo"), session.getMapValue(session.httpGet4List(base + "v2.0/users", auth, 3000), "dataList.name"));

        OpenstackSession v3 = session("v3");
        Map<String, Object> scope = Map.of("project", Map.of("name", "demo"));
        Map<String, Object> identity = Map.of("methods", List.of("password"), "password", Map.of("user", Map.of("name", "admin", "password", "secret")));
        // requireResponseHeaders makes the reply carry body and header maps, since v3 hands back
        // the token in a response header rather than in the body.
        Map<String, Object> reply = v3.httpPost(base + v3.getKeystoneVersion() + "/auth/tokens", Map.of("requireResponseHeaders", "true"),
                Map.of("auth", Map.of("identity", identity, "scope", scope)));
        assertEquals("demo", v3.getMapValue(reply, "body.token.project.name"));
        // The JDK's server spells header names X-subject-token; header names are case-insensitive.
        String token = (String) v3.getMapValue(reply, "header.X-subject-token");
        // This server accepts a v3 token on the v2.0 tenants endpoint as well.
        assertEquals(List.of("admin", "demo"), v3.getMapValue(v3.httpGet(base + "v2.0/tenants", Map.of("X-Auth-Token", token)), "tenants.name"));
    }

    @Test
    void refusedRequestsComeBackAsExceptionMap() {
        OpenstackSession session = session("v2.0");
        Map<String, Object> refused = session.httpPost(base + "v2.0/tokens", null, v2Auth("wrong"));
        // The exception text carries the HTTP status, here status:401; the whole reply map is
        // printed if the check fails.
        assertTrue(refused.get("exception").toString().contains("status:401"), refused.toString());
        assertTrue(session.httpGet(base + "v2.0/tenants", Map.of("X-Auth-Token", "unknown")).containsKey("exception"));
        assertTrue(session.httpGet4List(base + "v2.0/users", Map.of(), 3000).containsKey("exception"));
        // A path that does not exist yields a map with an exception key, not null.
        Object missing = session.getMapValue(session.httpPost(base + "v2.0/tokens", null, v2Auth("secret")), "access.nothing.id");
        assertTrue(((Map<?, ?>) missing).containsKey("exception"));
    }
}
