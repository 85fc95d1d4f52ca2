/*
 * Opens a MongoClient to a single server and keeps a handle on the configured database, then runs
 * single-key commands against that database under a time limit. When a username is set, the client
 * authenticates against the configured database; otherwise it connects without credentials. The
 * timeout is parsed once, when the session is constructed. runCommand depends on doConnect having
 * set mongoDatabase and returns null until it has. doDisconnect closes the client that doConnect
 * created.
 */
package uyun.hawk.discovery.action.protocol.impl.mongodb;

import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.MongoIterable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uyun.hawk.discovery.action.protocol.impl.mongodb.entity.MongoDocument;
import uyun.hawk.discovery.action.protocol.spi.AbstractSession;
import uyun.hawk.discovery.common.util.ErrorUtil;

public class MongoDBSession extends AbstractSession<MongoDBProtocol> {

    private static final Logger logger = LoggerFactory.getLogger(MongoDBSession.class);

    private MongoClient mongoClient;
    private MongoDatabase mongoDatabase;
    /**
     * The 30000 ms initial value is always replaced in the constructor. The value bounds how long
     * runCommand waits for a result.
     */
    private long timeoutSetting = 30000;

    public MongoDBSession(MongoDBProtocol protocol) {
        super(protocol);
        // A null or non-numeric timeout string makes Long.parseLong throw NumberFormatException,
        // so the session is never constructed.
        this.timeoutSetting = Long.parseLong(protocol.getTimeoutSetting());
    }

    /**
     * 执行命令
     */
    public MongoDocument runCommand(String command, Object value) {
        ExecutorService exec = Executors.newSingleThreadExecutor();
        // Builds a one-key command document. For example, command "serverStatus" with value 1
        // becomes {serverStatus: 1}.
        Bson query = new Document(command, value);
        Document document = null;
        Callable<Document> call = () -> mongoDatabase.runCommand(query);
        if (mongoDatabase != null) {
            try {
                Future<Document> future = exec.submit(call);
                // Waits at most timeoutSetting milliseconds. A timeout, a command error or an
                // interruption is logged and turned into a null result.
                document = future.get(this.timeoutSetting, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                logger.error("执行命令超时[" + e.getMessage() + "]");
                return null;
            } catch (Exception ex) {
                logger.error("执行命令出错[" + ex.getMessage() + "]");
                return null;
            } finally {
                // shutdown lets the single worker thread end once its task finishes. It does not
                // interrupt a command that is still running.
                exec.shutdown();
            }

            return new MongoDocument(document);
        }
        // Without a connected database there is nothing to run, so null is returned.
        return null;
    }

    @Override
    protected void doConnect() {
        try {
            // The authenticated branch runs only for a non-null, non-empty username. Any other
            // username uses the credential-free client in the else branch.
            if (getParams().getUsername() != null && !getParams().getUsername().isEmpty() && !getParams().getUsername().equals("")) {
                ServerAddress serverAddress = new ServerAddress(getParams().getIp(),
                        getParams().getPort());
                List<ServerAddress> address = new ArrayList<>();
                address.add(serverAddress);
                // The configured database also serves as the authentication source for the user.
                MongoCredential mongoCredential = MongoCredential.createCredential(getParams().getUsername(),
                        getParams().getDb(), getParams().getPassword().toCharArray());
                List<MongoCredential> credentials = new ArrayList<>();
                credentials.add(mongoCredential);
                MongoClientOptions.Builder builder = MongoClientOptions.builder();
                builder.connectionsPerHost(300);
                builder.connectTimeout(15000);
                builder.maxWaitTime(5000);
                // A socket timeout of 0 leaves reads without a driver limit, so the Future timeout
                // in runCommand is what bounds a command's wait. The multiplier of 5000 with 300
                // connections per host lets up to 1,500,000 threads wait for a pooled connection,
                // each for at most 5000 ms.
                builder.socketTimeout(0);
                builder.threadsAllowedToBlockForConnectionMultiplier(5000);
                MongoClientOptions options = builder.build();
                mongoClient = new MongoClient(address, credentials, options);
                mongoDatabase = mongoClient.getDatabase(getParams().getDb());
                // 检查连接
                MongoIterable<String> databaseNames = mongoClient.listDatabaseNames();
                // Calling iterator() executes listDatabaseNames, which forces a round trip to the
                // server. Unreachable hosts or rejected credentials therefore fail inside
                // doConnect instead of on the first command.
                databaseNames.iterator();
            } else {
                ServerAddress addr = new ServerAddress(getParams().getIp(), getParams().getPort());
                MongoClientOptions.Builder builder = MongoClientOptions.builder();
                builder.connectionsPerHost(300);
                builder.connectTimeout(15000);
                builder.maxWaitTime(5000);
                builder.socketTimeout(0);
                builder.threadsAllowedToBlockForConnectionMultiplier(5000);
                MongoClientOptions options = builder.build();
                mongoClient = new MongoClient(addr, options);
                mongoDatabase = mongoClient.getDatabase(getParams().getDb());
                // 检查连接
                MongoIterable<String> databaseNames = mongoClient.listDatabaseNames();
                databaseNames.iterator();
            }
        } catch (Exception e) {
            // Any failure while building the client or checking the connection is rethrown through
            // ErrorUtil.createError with UnsupportedOperationException as the requested type and
            // the original exception attached.
            throw ErrorUtil.createError(UnsupportedOperationException.class, "连接MongoDB失败", e);
        }
    }

    @Override
    protected void doDisconnect() {
        try {
            // A failure while closing is only logged as a warning, so disconnect never throws.
            mongoClient.close();
        } catch (Exception e) {
            ErrorUtil.logWarn(logger, "关闭Mongo会话失败", e);
        }
    }

}
