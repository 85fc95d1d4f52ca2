/*
 * Stand-in for the admin console of a WebLogic Server domain (replaces a real WebLogic server, which
 * cannot be had, for WebLogicSession). Test classpath only. A small domain model: the domain
 * (default "base_domain", named on its home page's title) with its logging settings, an admin server, managed servers in a cluster and one in none, each with
 * its machine, listen address, ports and settings (tuning, overload, concurrency, server and HTTP
 * logging), and one console user. Serves /console (the login page), /console/j_security_check (the
 * right user and password set ADMINCONSOLESESSION, otherwise the login page says "Authentication
 * Denied") and, for a logged-in session only, the console.portal pages WebLogicSession reads: the
 * server table (CoreServerServerTablePage) and, per server named by its JMX handle, the general,
 * tuning, overload, concurrency, logging, monitoring and performance pages (the last two from this
 * JVM's runtime), plus the domain logging page. Without a session every page is the login page.
 * By hand: java -cp target/classes:target/test-classes:$(cat target/cp.txt) stubs.weblogic.WebLogicConsole [port [user password [domain]]]
 */
package stubs.weblogic;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The settings pages show input fields, but no request other than the login POST changes any
 * value, and sessions never expire and cannot be logged out. The real console saves edits made on
 * these pages and ends idle sessions.
 */
public class WebLogicConsole {

    /** A page: its portlet id prefix, whether its fields are inputs, the settings group and the fields. */
    private record Page(String prefix, boolean editable, String group, String... fields) {}

    private static final Map<String, Page> PAGES = Map.of(
            "ServerConfigTabtuningTabPage", new Page("CoreServerServerConfigTuningPortletserverConfigTuning", true, "tuning",
                    "maxOpenSockCount", "stuckThreadMaxTime", "stuckThreadTimerInterval", "acceptBacklog", "loginTimeoutMillis", "sslLoginTimeoutMillis"),
            "ServerConfigOverloadPage", new Page("ServerConfigOverloadPortletserverConfigOverload", true, "overload",
                    "sharedCapacityForWorkManagers", "freeMemoryPercentHighThreshold", "freeMemoryPercentLowThreshold", "maxStuckThreadTime", "stuckThreadCount"),
            "ServerConfigConcurrencyPage", new Page("ServerConfigConcurrencyPortletserverConfigConcurrency", true, "concurrency",
                    "maxConcurrentNewThreads", "maxConcurrentLongRunningRequests"),
            "DomainConfigLoggingPage", new Page("DomainConfigLoggingPortletdomainConfigLogging", true, "log",
                    "fileName", "rotationType", "fileMinSize", "fileCount", "rotationTime", "fileTimeSpan"),
            "ServerLoggingTabgeneralTabPage", new Page("CoreServerServerLoggingGeneralPortletserverLoggingGeneral", true, "log",
                    "fileName", "rotationType", "fileMinSize", "fileCount"),
            "ServerLoggingTabhttpTabPage", new Page("CoreServerServerLoggingHttpPortletserverLoggingHttp", true, "httpLog",
                    "fileName", "rotationType", "fileMinSize", "fileCount"),
            "ServerMonitoringTabmonitoringTabPage", new Page("CoreServerServerMonitoringGeneralPortletserverMonitoringGeneral", false, "runtime",
                    "state", "activationTime", "weblogicVersion", "weblogicHome", "middlewareHome", "javaVendor", "javaVersion", "osName", "osVersion", "jaccEnabled"),
            "ServerMonitoringPerformancePage", new Page("CoreServerServerMonitoringPerformancePortletserverMonitoringPerformance", false, "runtime",
                    "heapSizeCurrent", "heapFreeCurrent", "heapFreePercent", "heapSizeMax", "processCpuLoad", "systemCpuLoad",
                    "totalPhysicalMemorySize", "freePhysicalMemorySize", "committedVirtualMemorySize", "totalSwapSpaceSize"));

    /** A server of the domain (or the domain itself, for its logging settings). */
    static class Server {
        final String name, cluster, machine, address;
        final int port, sslPort;
        /**
         * Set when this object is built, so every server, all made in the constructor, reports
         * nearly the same activation time, unlike real servers started at different times.
         */
        final Date started = new Date();
        /**
         * Every server always reports RUNNING, and the server table always shows Health OK,
         * whereas the real console shows each server's current state and health.
         */
        final String state = "RUNNING";
        final Map<String, String> settings = new LinkedHashMap<>();

        Server(String name, String cluster, String machine, String address, int port, int sslPort) {
            this.name = name;
            this.cluster = cluster;
            this.machine = machine;
            this.address = address;
            this.port = port;
            this.sslPort = sslPort;
            String[][] defaults = {{"tuning.maxOpenSockCount", "-1"}, {"tuning.stuckThreadMaxTime", "600"},
                    {"tuning.stuckThreadTimerInterval", "60"}, {"tuning.acceptBacklog", "300"}, {"tuning.loginTimeoutMillis", "5000"},
                    {"tuning.sslLoginTimeoutMillis", "25000"}, {"overload.sharedCapacityForWorkManagers", "65536"},
                    {"overload.freeMemoryPercentHighThreshold", "0"}, {"overload.freeMemoryPercentLowThreshold", "0"},
                    {"overload.maxStuckThreadTime", "0"}, {"overload.stuckThreadCount", "0"},
                    {"concurrency.maxConcurrentNewThreads", "50"}, {"concurrency.maxConcurrentLongRunningRequests", "100"},
                    {"log.fileName", "logs/" + name + ".log"}, {"log.rotationType", "bySize"}, {"log.fileMinSize", "5000"},
                    {"log.fileCount", "100"}, {"log.rotationTime", "00:00"}, {"log.fileTimeSpan", "24"},
                    {"httpLog.fileName", "logs/access.log"}, {"httpLog.rotationType", "bySize"},
                    {"httpLog.fileMinSize", "5000"}, {"httpLog.fileCount", "100"}};
            for (String[] d : defaults) {
                settings.put(d[0], d[1]);
            }
        }
    }

    private final String domainName;
    private final Server domain;
    private final Map<String, Server> servers = new LinkedHashMap<>();
    private final String user, password;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final HttpServer http;

    /** Starts the console on 127.0.0.1:port (0 = a free port): AdminServer, ms1 and ms2 of cluster1 on two machines, and ms3 in no cluster. */
    public WebLogicConsole(int port, String user, String password) throws IOException {
        this(port, user, password, "base_domain");
    }

    public WebLogicConsole(int port, String user, String password, String domainName) throws IOException {
        this.domainName = domainName;
        this.domain = new Server(domainName, "", "", "", 0, 0);
        this.user = user;
        this.password = password;
        for (Server s : new Server[] {new Server("AdminServer", "", "machine1", "127.0.0.1", 7001, 7002),
                new Server("ms1", "cluster1", "machine1", "127.0.0.1", 7003, 7004),
                new Server("ms2", "cluster1", "machine2", "127.0.0.1", 7005, 7006),
                new Server("ms3", "", "machine2", "127.0.0.1", 7007, 7008)}) {
            servers.put(s.name, s);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/console", this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/console/j_security_check") && "POST".equals(ex.getRequestMethod())) {
            Map<String, String> form = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (user.equals(form.get("j_username")) && password.equals(form.get("j_password"))) {
                String id = UUID.randomUUID().toString().replace("-", "");
                sessions.add(id);
                ex.getResponseHeaders().add("Set-Cookie", "ADMINCONSOLESESSION=" + id + "; Path=/console; HttpOnly");
                ex.getResponseHeaders().add("Location", "/console/console.portal");
                send(ex, 302, "");
            } else {
                send(ex, 200, loginPage("Authentication Denied"));
            }
        } else if (!sessions.contains(cookie(ex, "ADMINCONSOLESESSION"))) {
            send(ex, 200, loginPage(""));
        } else if (path.equals("/console/console.portal")) {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String label = q.get("_pageLabel");
            if (label == null) {
                send(ex, 200, html("Home Page - " + domainName + " - WLS Console", "<h1>" + domainName + "</h1>"));
            } else if (label.equals("CoreServerServerTablePage")) {
                send(ex, 200, html("Summary of Servers", serverTable()));
            } else {
                Matcher m = Pattern.compile("Name=([^,]*),Type=(\\w+)").matcher(q.getOrDefault("handle", ""));
                Server s = !m.find() ? null : m.group(2).equals("Domain") ? (m.group(1).equals(domainName) ? domain : null) : servers.get(m.group(1));
                String body = s == null ? null : label.equals("ServerConfigGeneralTabPage") ? generalPage(s) : page(PAGES.get(label), s);
                send(ex, body == null ? 404 : 200, html(label, body == null ? "The requested page was not found." : body));
            }
        } else {
            send(ex, 404, html("Not found", path));
        }
    }

    private String serverTable() {
        StringBuilder sb = new StringBuilder("<table id=\"genericTableFormtable\"><tr><th></th><th>Name</th><th>Type</th>"
                + "<th>Cluster</th><th>Machine</th><th>State</th><th>Health</th><th>Listen Address</th><th>Listen Port</th></tr>");
        boolean admin = true;
        for (Server s : servers.values()) {
            sb.append("<tr><td><input type=\"checkbox\"></td><td>").append(s.name).append(admin ? "(admin)" : "")
                    .append("</td><td>Configured</td><td>").append(s.cluster).append("</td><td>").append(s.machine)
                    .append("</td><td>").append(s.state).append("</td><td>OK</td><td>").append(s.address)
                    .append("</td><td>").append(s.port).append("</td></tr>");
            admin = false;
        }
        return sb.append("</table>").toString();
    }

    private String generalPage(Server s) {
        String id = "CoreServerServerConfigGeneralPortletserverConfigGeneral.";
        return "<form><input type=\"text\" id=\"" + id + "listenAddress\" value=\"" + s.address + "\">"
                + "<input type=\"text\" id=\"" + id + "listenPort\" value=\"" + s.port + "\">"
                + "<input type=\"text\" id=\"" + id + "sslListenPort\" value=\"" + s.sslPort + "\"></form>";
    }

    /** A settings page: one row per field, an input for settings, read-only text for runtime figures. */
    private String page(Page page, Server s) {
        if (page == null || (s == domain) != page.prefix().startsWith("Domain")) {
            return null;
        }
        Map<String, String> values = page.group().equals("runtime") ? runtime(s) : s.settings;
        StringBuilder sb = new StringBuilder("<table>");
        for (String f : page.fields()) {
            String v = values.get(page.group().equals("runtime") ? f : page.group() + "." + f);
            sb.append("<tr id=\"").append(page.prefix()).append('.').append(f).append("_row\"><td>").append(f).append(":</td>")
                    .append(page.editable() ? "<td class=\"inputField\"><div><input type=\"text\" name=\"" + f + "\" value=\"" + v + "\"></div></td>"
                            : "<td class=\"inputFieldRO\"><div>" + v + "</div></td>").append("</tr>");
        }
        return sb.append("</table>").toString();
    }

    /**
     * Every figure comes from the JVM running this stub, so each server shows the same heap, CPU
     * and memory values. The version and home paths are fixed strings, while the real console
     * reports each server's own runtime.
     */
    private Map<String, String> runtime(Server s) {
        Runtime rt = Runtime.getRuntime();
        com.sun.management.OperatingSystemMXBean os = (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        Map<String, String> m = new LinkedHashMap<>();
        m.put("state", s.state);
        m.put("activationTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(s.started));
        m.put("weblogicVersion", "WebLogic Server 12.2.1.4.0");
        m.put("weblogicHome", "/u01/oracle/wlserver/server");
        m.put("middlewareHome", "/u01/oracle");
        m.put("javaVendor", System.getProperty("java.vendor"));
        m.put("javaVersion", System.getProperty("java.version"));
        m.put("osName", System.getProperty("os.name"));
        m.put("osVersion", System.getProperty("os.version"));
        m.put("jaccEnabled", "false");
        m.put("heapSizeCurrent", String.valueOf(rt.totalMemory()));
        m.put("heapFreeCurrent", String.valueOf(rt.freeMemory()));
        m.put("heapFreePercent", String.valueOf(rt.freeMemory() * 100 / rt.maxMemory()));
        m.put("heapSizeMax", String.valueOf(rt.maxMemory()));
        m.put("processCpuLoad", String.valueOf(os.getProcessCpuLoad()));
        m.put("systemCpuLoad", String.valueOf(os.getCpuLoad()));
        m.put("totalPhysicalMemorySize", String.valueOf(os.getTotalMemorySize()));
        m.put("freePhysicalMemorySize", String.valueOf(os.getFreeMemorySize()));
        m.put("committedVirtualMemorySize", String.valueOf(os.getCommittedVirtualMemorySize()));
        m.put("totalSwapSpaceSize", String.valueOf(os.getTotalSwapSpaceSize()));
        return m;
    }

    private static String loginPage(String message) {
        return html("Oracle WebLogic Server Administration Console", "<div class=\"loginFailed\">" + message + "</div>"
                + "<form id=\"loginData\" method=\"post\" action=\"/console/j_security_check\">"
                + "<input type=\"text\" name=\"j_username\"><input type=\"password\" name=\"j_password\"></form>");
    }

    private static String html(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    private static String cookie(HttpExchange ex, String name) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", java.util.List.of())) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
        }
        return "";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            String[] p = kv.split("=", 2);
            m.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
        return m;
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7001;
        WebLogicConsole console = new WebLogicConsole(port, args.length > 2 ? args[1] : "weblogic",
                args.length > 2 ? args[2] : "welcome1", args.length > 3 ? args[3] : "base_domain");
        System.out.println("WebLogic console stand-in on http://127.0.0.1:" + console.getPort() + "/console");
    }
}
