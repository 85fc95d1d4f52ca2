/*
 * Stand-in for the web interface of a Dell iDRAC (replaces a real Dell server's iDRAC for
 * DellLoginUtil). Test classpath only. Serves https with a self-signed certificate made at start
 * (by the JDK's keytool). Its state: users with passwords, a limit of open sessions per user, the
 * open sessions (cookie "-http-session-" and ST2 token) and a small server: DIMMs, processors, fans,
 * physical disks, virtual disks (RAID level over some of the physical disks) and power supplies.
 *   POST /data/login (form user, password): XML with authResult 0 and forwardUrl index.html?ST1=..,ST2=..
 *        plus the session cookie; a wrong user or password gives authResult 1, a user whose sessions are
 *        all open authResult 5, neither with a cookie nor a token.
 *   GET  /sysmgmt/2012/server/memory, /sysmgmt/2012/server/processor, /sysmgmt/2013/server/sensor/fan,
 *        /sysmgmt/2010/storage/pdisk, /sysmgmt/2010/storage/vdisk (names only; ?keys=k1,k2 gives those
 *        disks in full, their size and state worked out from their physical disks): JSON.
 *   POST /data?get=pwState,powerSupplies,psRedundancy: XML, redundancy worked out from the supplies.
 *   GET  /data/logout: ends the session.
 * vdiskList, when set, is the reply to the virtual disk list (as from a controller that lists none).
 * Data requests need the session cookie and the session's ST2 header, otherwise 401.
 * By hand: java -cp target/classes:target/test-classes:$(cat target/cp.txt) stubs.dell.Idrac [port [user password]]
 *   (default 8443, user monitor with password "<password>", the credentials DellLoginUtil.getT sends);
 *   point DellLoginUtil at it with -Ddell.url.prefix=https://127.0.0.1:PORT/
 */
package stubs.dell;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class Idrac {

    private record Session(String user, String st2) {}

    private record Disk(String name, long sizeMb, String state) {}

    private record VDisk(String name, int raidLevel, List<String> pdisks) {}

    private record Psu(String name, int ratedWatts, boolean ok) {}

    private static final ObjectMapper JSON = new ObjectMapper();

    private final Map<String, String> users = new ConcurrentHashMap<>();
    private final int maxSessions;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger dataRequests = new AtomicInteger();
    private final Map<String, Map<String, Object>> dimms = new LinkedHashMap<>(), cpus = new LinkedHashMap<>(), fans = new LinkedHashMap<>();
    private final Map<String, Disk> pdisks = new LinkedHashMap<>();
    private final Map<String, VDisk> vdisks = new LinkedHashMap<>();
    private final List<Psu> psus;
    private final HttpsServer https;
    public volatile String vdiskList;

    public Idrac(int port, String user, String password, int maxSessions) throws Exception {
        users.put(user, password);
        this.maxSessions = maxSessions;
        // The hardware is fixed in this stub: three DIMMs, two CPUs, three fans (the third at 0
        // rpm, so Critical), three physical disks and two virtual disks, whatever machine runs it.
        // A real iDRAC reports the hardware of its own server.
        for (String slot : new String[] {"A1", "A2", "B1"}) {
            dimms.put("DIMM.Socket." + slot, Map.of("name", "DIMM " + slot, "size", 16384, "speed", 2666, "type", "DDR4", "status", "OK"));
        }
        for (int i = 1; i <= 2; i++) {
            cpus.put("CPU.Socket." + i, Map.of("name", "CPU " + i, "brand", "Intel(R) Xeon(R) Silver 4110 CPU @ 2.10GHz", "cores", 8, "speed", 2100, "status", "OK"));
        }
        int[] rpm = {5880, 5760, 0};
        for (int i = 0; i < rpm.length; i++) {
            fans.put("Fan.Embedded." + (i + 1), Map.of("name", "System Board Fan" + (i + 1), "reading", rpm[i], "status", rpm[i] > 600 ? "OK" : "Critical"));
        }
        for (int i = 0; i < 3; i++) {
            pdisks.put("Disk.Bay." + i + ":Enclosure.Internal.0-1:RAID.Integrated.1-1", new Disk("Physical Disk 0:1:" + i, 571392, "Online"));
        }
        List<String> bays = List.copyOf(pdisks.keySet());
        vdisks.put("Disk.Virtual.0:RAID.Integrated.1-1", new VDisk("OS", 1, bays.subList(0, 2)));
        vdisks.put("Disk.Virtual.1:RAID.Integrated.1-1", new VDisk("Data", 0, bays.subList(2, 3)));
        // Both supplies are always OK here, so power always reports psRedundancy as Full, unlike a
        // real iDRAC, which works it out from the supplies actually fitted.
        psus = List.of(new Psu("PS1 Status", 750, true), new Psu("PS2 Status", 750, true));

        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(selfSigned()));
        https.createContext("/", this::handle);
        https.start();
    }

    /** A key pair and self-signed certificate made by keytool into a temporary PKCS12 store. */
    private static SSLContext selfSigned() throws Exception {
        Path store = Files.createTempDirectory("idrac").resolve("idrac.p12");
        char[] pass = "changeit".toCharArray();
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                "-alias", "idrac", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365", "-dname", "CN=idrac",
                "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            ks.load(in, pass);
        }
        Files.delete(store);
        Files.delete(store.getParent());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    public int getPort() {
        return https.getAddress().getPort();
    }

    /** How many requests other than logins reached it. */
    public int dataRequests() {
        return dataRequests.get();
    }

    public void stop() {
        https.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.equals("/data/login")) {
            login(ex, form(body));
            return;
        }
        dataRequests.incrementAndGet();
        Session s = sessions.get(cookie(ex, "-http-session-"));
        if (s == null || !s.st2().equals(ex.getRequestHeaders().getFirst("ST2"))) {
            send(ex, 401, "text/plain", "Unauthorized");
            return;
        }
        String query = ex.getRequestURI().getQuery();
        switch (path) {
            case "/sysmgmt/2012/server/memory" -> json(ex, Map.of("Memory", dimms));
            case "/sysmgmt/2012/server/processor" -> json(ex, Map.of("Processor", cpus));
            case "/sysmgmt/2013/server/sensor/fan" -> json(ex, Map.of("Fans", fans));
            case "/sysmgmt/2010/storage/pdisk" -> {
                Map<String, Object> m = new LinkedHashMap<>();
                pdisks.forEach((k, d) -> m.put(k, Map.of("name", d.name(), "size", d.sizeMb(), "state", d.state())));
                json(ex, Map.of("PDisks", m));
            }
            case "/data/logout" -> {
                sessions.remove(cookie(ex, "-http-session-"));
                send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><status>ok</status></root>");
            }
            case "/sysmgmt/2010/storage/vdisk" -> {
                if (query == null && vdiskList != null) {
                    send(ex, 200, "application/json", vdiskList);
                    return;
                }
                List<String> keys = query != null && query.startsWith("keys=") ? Arrays.asList(query.substring(5).split(",")) : null;
                Map<String, Object> m = new LinkedHashMap<>();
                vdisks.forEach((k, v) -> {
                    if (keys == null) {
                        m.put(k, Map.of("name", v.name()));
                    } else if (keys.contains(k)) {
                        m.put(k, vdisk(v));
                    }
                });
                json(ex, Map.of("VDisks", m));
            }
            case "/data" -> send(ex, 200, "text/xml", power(query == null ? "" : query.replaceFirst("^get=", "")));
            default -> send(ex, 404, "text/plain", "Not Found");
        }
    }

    private void login(HttpExchange ex, Map<String, String> form) throws IOException {
        String user = form.get("user");
        int result = user == null || !String.valueOf(users.get(user)).equals(form.get("password")) ? 1
                : sessions.values().stream().filter(s -> s.user().equals(user)).count() >= maxSessions ? 5 : 0;
        String forward = "index.html";
        if (result == 0) {
            String id = UUID.randomUUID().toString().replace("-", ""), st1 = token(), st2 = token();
            sessions.put(id, new Session(user, st2));
            ex.getResponseHeaders().add("Set-Cookie", "-http-session-=" + id + "; path=/; secure; HttpOnly");
            forward += "?ST1=" + st1 + ",ST2=" + st2;
        }
        send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><status>ok</status><authResult>" + result
                + "</authResult><forwardUrl>" + forward + "</forwardUrl></root>");
    }

    /** Size from the RAID level over the member disks; state Online while all members are online. */
    private Map<String, Object> vdisk(VDisk v) {
        List<Disk> members = v.pdisks().stream().map(pdisks::get).toList();
        long min = members.stream().mapToLong(Disk::sizeMb).min().orElse(0);
        long size = switch (v.raidLevel()) {
            case 0 -> members.stream().mapToLong(Disk::sizeMb).sum();
            case 1 -> min;
            default -> min * (members.size() - 1);
        };
        boolean online = members.stream().allMatch(d -> d.state().equals("Online"));
        return Map.of("name", v.name(), "raidLevel", "RAID-" + v.raidLevel(), "size", size, "pdisks", v.pdisks(),
                "state", online ? "Online" : "Degraded");
    }

    private String power(String items) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>");
        for (String item : items.split(",")) {
            switch (item) {
                // pwState is a fixed 1 in this stub, whereas a real iDRAC reads it from the server
                // it manages.
                case "pwState" -> sb.append("<pwState>1</pwState>");
                case "powerSupplies" -> {
                    sb.append("<powerSupplies>");
                    psus.forEach(p -> sb.append("<PSU><name>").append(p.name()).append("</name><ratedWatts>").append(p.ratedWatts())
                            .append("</ratedWatts><status>").append(p.ok() ? "OK" : "Critical").append("</status></PSU>"));
                    sb.append("</powerSupplies>");
                }
                case "psRedundancy" -> sb.append("<psRedundancy>").append(psus.stream().filter(Psu::ok).count() >= 2 ? "Full" : "Lost")
                        .append("</psRedundancy>");
                default -> { }
            }
        }
        return sb.append("<status>ok</status></root>").toString();
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String cookie(HttpExchange ex, String name) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
        }
        return "";
    }

    private static Map<String, String> form(String body) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : body.isEmpty() ? new String[0] : body.split("&")) {
            String[] p = kv.split("=", 2);
            m.put(java.net.URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? java.net.URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
        return m;
    }

    private static void json(HttpExchange ex, Object body) throws IOException {
        send(ex, 200, "application/json", JSON.writeValueAsString(body));
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    public static void main(String[] args) throws Exception {
        Idrac idrac = new Idrac(args.length > 0 ? Integer.parseInt(args[0]) : 8443, args.length > 2 ? args[1] : "monitor",
                args.length > 2 ? args[2] : "<password>", 8);
        System.out.println("iDRAC stand-in on https://127.0.0.1:" + idrac.getPort() + "/");
    }
}
