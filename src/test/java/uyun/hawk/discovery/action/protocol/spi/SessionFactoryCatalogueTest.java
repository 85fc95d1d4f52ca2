/*
 * Checks the SessionFactory catalogue and AbstractSession's life cycle. The first test loads the
 * factories through ServiceLoader and indexes the ones with metadata by code. It then fills a
 * Protocol from each factory's field metadata and expects createSession to return the matching
 * Session class, still unconnected. The second test drives anonymous AbstractSession subclasses
 * that record their hook calls. This shows that connect and disconnect each reach doConnect and
 * doDisconnect at most once, and that a failed connect leaves nothing to disconnect.
 */
package uyun.hawk.discovery.action.protocol.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.junit.jupiter.api.Test;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadata;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataText;
import uyun.hawk.discovery.action.protocol.impl.wmi.WmiSessionFactory;

public class SessionFactoryCatalogueTest {

    @Test
    public void everyFactoryIsFoundAndCreatesItsSession() {
        Map<String, SessionFactory> byCode = new HashMap<>();
        List<SessionFactory> factories = new ArrayList<>();
        // Only factories listed as providers of SessionFactory on the test classpath are found.
        for (SessionFactory factory : ServiceLoader.load(SessionFactory.class)) {
            factories.add(factory);
            if (factory.getMetadata() != null) {
                byCode.put(factory.getMetadata().getCode(), factory);
            }
        }
        assertEquals(31, factories.size());
        // WMI needs COM and CScript: off Windows its metadata is null.
        assertTrue(factories.stream().anyMatch(f -> f instanceof WmiSessionFactory && f.getMetadata() == null));
        // The map is keyed by code, so 30 entries here also means that no two factories share a
        // code.
        assertEquals(30, byCode.size());

        for (Map.Entry<String, SessionFactory> entry : byCode.entrySet()) {
            SessionFactory factory = entry.getValue();
            assertNotNull(factory.getMetadata().getName(), entry.getKey());
            assertFalse(factory.getMetadata().getFields().isEmpty(), entry.getKey());
            Protocol protocol = new Protocol();
            protocol.setCode(entry.getKey());
            // Filled as the engine fills it from the metadata: defaults, and a value for each unset text field.
            for (ProtocolFieldMetadata field : factory.getMetadata().getFields()) {
                if (field.getDefaultValue() != null) {
                    protocol.setField(field.getCode(), field.getDefaultValue());
                } else if (field instanceof ProtocolFieldMetadataText) {
                    protocol.setField(field.getCode(), "127.0.0.1");
                }
            }
            Session session = factory.createSession(protocol);
            // Each factory must create the class with the same name, with Session in place of
            // SessionFactory: for example, impl.xenapi.XenapiSessionFactory gives
            // impl.xenapi.XenapiSession.
            String expected = factory.getClass().getName().replace("SessionFactory", "Session");
            assertEquals(expected.replace("RabbiteMQ", "RabbitMQ"), session.getClass().getName());
            // createSession only builds the session; nothing connects it.
            assertFalse(session.isConnected());
        }
    }

    @Test
    public void lifeCycleRunsConnectAndDisconnectOnce() {
        List<String> calls = new ArrayList<>();
        AbstractSession<Protocol> session = new AbstractSession<Protocol>(new Protocol()) {
            @Override
            protected void doConnect() {
                calls.add("connect");
            }

            @Override
            protected void doDisconnect() {
                // Records isConnected as seen inside the hook; the expected list shows that it is
                // still true there.
                calls.add("disconnect connected=" + isConnected());
            }
        };
        assertThrows(IllegalStateException.class, session::checkConnect);
        // Disconnecting before any connect must not reach doDisconnect.
        session.disconnect();
        session.connect();
        // A second connect while connected must not call doConnect again.
        session.connect();
        session.checkConnect();
        // AbstractSession does not support execute, so this call throws even while connected.
        assertThrows(UnsupportedOperationException.class, () -> session.execute("uname"));
        session.disconnect();
        session.disconnect();
        assertFalse(session.isConnected());
        assertEquals(List.of("connect", "disconnect connected=true"), calls);

        AbstractSession<Protocol> failing = new AbstractSession<Protocol>(new Protocol()) {
            @Override
            protected void doConnect() {
                throw new UnsupportedOperationException("refused");
            }

            @Override
            protected void doDisconnect() {
                calls.add("never");
            }
        };
        // The exception from doConnect comes out of connect as it was thrown, and the session
        // stays unconnected.
        assertThrows(UnsupportedOperationException.class, failing::connect);
        assertFalse(failing.isConnected());
        failing.disconnect();
        // With no "never" in calls, disconnecting a session whose connect failed has skipped
        // doDisconnect.
        assertNull(calls.stream().filter("never"::equals).findAny().orElse(null));
    }
}
