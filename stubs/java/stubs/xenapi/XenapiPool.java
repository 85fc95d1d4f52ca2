/*
 * Stand-in for a XenServer pool's XenAPI XML-RPC endpoint (replaces a real XenServer for
 * XenapiSession, which speaks to it through com.citrix.hypervisor:xen-api). Test classpath only.
 * A small pool model: a master and a member host, each listening on its own loopback address
 * with the same port (XenapiSession follows HOST_IS_SLAVE to the master keeping the port), some
 * VMs and users. Serves session.login_with_password (SESSION_AUTHENTICATION_FAILED for a wrong
 * password, HOST_IS_SLAVE naming the master's address on the member), session.get_this_host and
 * host.get_API_version_major/minor (the library asks them after a login), VM.get_all,
 * host.get_all and session.logout. Built on org.apache.xmlrpc:xmlrpc-server.
 * By hand: java -cp target/classes:target/test-classes:$(cat target/cp.txt) stubs.xenapi.XenapiPool [port]
 */
package stubs.xenapi;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.xmlrpc.webserver.WebServer;

public class XenapiPool {
    private final Map<String, String> users;
    /** host ref -> address, the master first */
    private final Map<String, String> hosts = new LinkedHashMap<>();
    /** VM ref -> name label */
    private final Map<String, String> vms = new LinkedHashMap<>();
    /** session ref -> ref of the host it was opened on */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final long apiMajor = 2, apiMinor = 14;
    private final String master;
    private final List<WebServer> servers = new ArrayList<>();

    public XenapiPool(String masterAddress, String memberAddress, Map<String, String> users, String... vmNames) {
        this.users = users;
        master = newRef();
        hosts.put(master, masterAddress);
        hosts.put(newRef(), memberAddress);
        for (String name : vmNames) {
            vms.put(newRef(), name);
        }
    }

    /** Starts a listener per host on the same port (0: a free one); returns the port. */
    public int start(int port) throws IOException {
        for (Map.Entry<String, String> host : hosts.entrySet()) {
            WebServer server = new WebServer(port, InetAddress.getByName(host.getValue()));
            String hostRef = host.getKey();
            server.getXmlRpcServer().setHandlerMapping(name -> request -> {
                Object[] params = new Object[request.getParameterCount()];
                for (int i = 0; i < params.length; i++) {
                    params[i] = request.getParameter(i);
                }
                return call(hostRef, name, params);
            });
            server.start();
            servers.add(server);
            port = server.getPort();
        }
        return port;
    }

    public void stop() {
        servers.forEach(WebServer::shutdown);
    }

    /** The model's refs of a class ("VM" or "host"), as VM.get_all / host.get_all give them. */
    public List<String> refs(String xenClass) {
        return new ArrayList<>(("VM".equals(xenClass) ? vms : hosts).keySet());
    }

    private Map<String, Object> call(String hostRef, String method, Object[] p) {
        if (method.equals("session.login_with_password")) {
            if (!hostRef.equals(master)) {
                return failure("HOST_IS_SLAVE", hosts.get(master));
            }
            if (p.length < 2 || !users.containsKey((String) p[0]) || !users.get(p[0]).equals(p[1])) {
                return failure("SESSION_AUTHENTICATION_FAILED", p.length > 0 ? (String) p[0] : "", "Authentication failure");
            }
            String session = newRef();
            sessions.put(session, hostRef);
            return success(session);
        }
        String session = p.length > 0 ? (String) p[0] : "";
        if (!sessions.containsKey(session)) {
            return failure("SESSION_INVALID", session);
        }
        switch (method) {
            case "session.logout":
                sessions.remove(session);
                return success("");
            case "session.get_this_host":
                return success(sessions.get(session));
            case "host.get_API_version_major":
            case "host.get_API_version_minor":
                if (p.length < 2 || !hosts.containsKey((String) p[1])) {
                    return failure("HANDLE_INVALID", "host", p.length < 2 ? "" : (String) p[1]);
                }
                return success(String.valueOf(method.endsWith("major") ? apiMajor : apiMinor));
            case "VM.get_all":
                return success(vms.keySet().toArray());
            case "host.get_all":
                return success(hosts.keySet().toArray());
            default:
                return failure("MESSAGE_METHOD_UNKNOWN", method);
        }
    }

    private static Map<String, Object> success(Object value) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("Status", "Success");
        result.put("Value", value);
        return result;
    }

    private static Map<String, Object> failure(String... description) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("Status", "Failure");
        result.put("ErrorDescription", description);
        return result;
    }

    private static String newRef() {
        return "OpaqueRef:" + UUID.randomUUID();
    }

    public static void main(String[] args) throws IOException {
        XenapiPool pool = new XenapiPool("127.0.0.1", "127.0.0.2", Map.of("root", "xenroot"), "web01", "db01", "mail01");
        int port = pool.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("XenAPI pool: master http://127.0.0.1:" + port + ", member http://127.0.0.2:" + port
                + ", user root/xenroot; Ctrl-C to stop");
    }
}
