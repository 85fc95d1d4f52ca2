import java.util.ServiceLoader;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.spi.Session;
import uyun.hawk.discovery.action.protocol.spi.SessionFactory;

/**
 * The discovery engine's part, and no more: find the factory of a protocol code through ServiceLoader,
 * fill a Protocol from key=value arguments, connect, run a command when one is given, disconnect.
 *
 * Usage: java -cp target/classes:$(cat target/cp.txt) example/Discover.java CODE key=value... [COMMAND]
 */
public class Discover {

    public static void main(String[] args) {
        if (args.length == 0) {
            System.out.println("usage: Discover CODE key=value... [COMMAND]");
            return;
        }
        SessionFactory factory = null;
        for (SessionFactory candidate : ServiceLoader.load(SessionFactory.class)) {
            if (candidate.getMetadata() != null && candidate.getMetadata().getCode().equals(args[0])) {
                factory = candidate;
            }
        }
        if (factory == null) {
            System.out.println("no factory for protocol " + args[0]);
            return;
        }
        Protocol protocol = new Protocol();
        protocol.setCode(args[0]);
        String command = null;
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq > 0) {
                protocol.setField(args[i].substring(0, eq), args[i].substring(eq + 1));
            } else {
                command = args[i];
            }
        }
        Session session = factory.createSession(protocol);
        try {
            session.connect();
            System.out.println("connected: " + session.isConnected());
            if (command != null) {
                System.out.println(session.execute(command));
            }
        } catch (RuntimeException e) {
            System.out.println("error: " + e);
        } finally {
            session.disconnect();
        }
    }
}
