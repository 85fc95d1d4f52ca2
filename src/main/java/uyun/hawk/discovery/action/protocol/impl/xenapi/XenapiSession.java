/*
 * Opens and closes an authenticated XenAPI session for a XenapiProtocol, and provides reflective
 * access to the library's static getAll methods. doConnect first checks that the port answers over
 * TCP, then logs in. If the host reports it is a pool slave, it retries once against the master
 * address carried by that exception. The Connection is kept in a field that getAll and
 * getConnection use and that doDisconnect logs out. Login errors are rethrown as
 * UnsupportedOperationException naming the host and port.
 */
package uyun.hawk.discovery.action.protocol.impl.xenapi;

import com.xensource.xenapi.APIVersion;
import com.xensource.xenapi.Connection;
import com.xensource.xenapi.Session;
import com.xensource.xenapi.Types;
import com.xensource.xenapi.XenAPIObject;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;

import org.apache.xmlrpc.XmlRpcException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uyun.hawk.discovery.action.protocol.spi.AbstractSession;
import uyun.hawk.discovery.common.net.NetUtil;
import uyun.hawk.discovery.common.util.ErrorUtil;

public class XenapiSession extends AbstractSession<XenapiProtocol> {
    private static final Logger logger = LoggerFactory.getLogger(XenapiSession.class);
    /**
     * Prefix for reflective class lookup, for example "VM" resolves to the class VM in the same
     * package as Connection.
     */
    private static String packagePath = Connection.class.getPackage().getName() + ".";
    private Connection connection;

    public XenapiSession(XenapiProtocol params) {
        super(params);
    }

    @Override
    protected void doConnect() {
        XenapiProtocol protocol = this.getParams();
        String ip = protocol.getIp();
        int port = protocol.getPort();
        if (!NetUtil.pingTcp(ip, port, 10000)) {
            throw new UnsupportedOperationException(String.format("Xenapi会话创建失败，目标主机[%s : %d]无回应。", ip, port));
        }

        try {
            connectXenServer(protocol, ip);
        } catch (Types.HostIsSlave e) {
            try {
                // The retry uses the same port and credentials. A second HostIsSlave, or any other
                // failure, is wrapped rather than followed again.
                connectXenServer(protocol, e.masterIPAddress);
            } catch (Exception ex) {
                throw ErrorUtil.createError(UnsupportedOperationException.class, String.format("Xenapi会话无法连接[%s : %d]。", e.masterIPAddress, port), ex);
            }
        }
    }

    private void connectXenServer(XenapiProtocol protocol, String xenServerIp) throws Types.HostIsSlave {
        int port = protocol.getPort();
        try {
            this.connection = new Connection(new URL(protocol.getProtocol().name(), xenServerIp, port, ""));
            Session.loginWithPassword(this.connection, protocol.getUsername(), protocol.getPassword(), APIVersion.latest().toString());
        } catch (MalformedURLException e) {
            throw ErrorUtil.createError(UnsupportedOperationException.class, String.format("Xenapi会话无法连接[%s : %d]，错误的URL格式。", xenServerIp, port), e);
        } catch (Types.BadServerResponse e) {
            throw ErrorUtil.createError(UnsupportedOperationException.class, String.format("Xenapi会话无法连接[%s : %d]，无法识别服务端的响应数据。", xenServerIp, port), e);
        } catch (Types.SessionAuthenticationFailed e) {
            throw ErrorUtil.createError(UnsupportedOperationException.class, String.format("Xenapi会话无法连接[%s : %d]，原因：认证失败，用户名：%s。", xenServerIp, port, protocol.getUsername()), e);
        } catch (Types.HostIsSlave e) {
            throw e;
        } catch (Types.XenAPIException e) {
            throw ErrorUtil.createError(UnsupportedOperationException.class, String.format("Xenapi会话无法连接[%s : %d]，原因：XenAPIException。", xenServerIp, port), e);
        } catch (XmlRpcException e) {
            throw ErrorUtil.createError(UnsupportedOperationException.class, String.format("Xenapi会话无法连接[%s : %d]，原因：XmlRpcException。", xenServerIp, port), e);
        }
    }

    @Override
    protected void doDisconnect() {
        if (this.connection != null) {
            try {
                Session.logout(this.connection);
            } catch (Exception e) {
                ErrorUtil.logWarn(logger, "进行Xenapi会话销毁处理时发生错误", e);
            }
        }
    }

    public <T> Set<T> getAll(String xenApiObjectName) {
        // Calls the named type's static getAll(Connection). The Set's element type is not checked,
        // so T is only as correct as the name passed in.
        Object result = invokeStaticMethod(xenApiObjectName, "getAll", new Class<?>[]{Connection.class}, connection);
        if (result == null) {
            return null;
        }

        if (!(result instanceof Set)) {
            throw new RuntimeException("方法执行结果非期望的Set类型，而是" + result.getClass().getName());
        }

        return (Set<T>) result;
    }

    public Connection getConnection() {
        return connection;
    }

    public boolean isNull(XenAPIObject xenpiObject) {
        // A reference counts as empty when it is null, reports isNull, or has an empty wire
        // string.
        return xenpiObject == null || xenpiObject.isNull() || xenpiObject.toWireString().length() == 0;
    }

    /**
     * The name must match an enum constant once upper-cased and must also match the class name in
     * its exact case. Any failure, including the enum check or an exception thrown by the invoked
     * method, is wrapped in a RuntimeException.
     */
    private Object invokeStaticMethod(String xenApiObjectName, String methodName, Class<?>[] argTypes, Object... args) {
        try {
            // rejects names that are not known XenAPI object types
            Types.XenAPIObjects.valueOf(xenApiObjectName.toUpperCase());

            Class<?> xenApiObjectClass = Class.forName(packagePath + xenApiObjectName);
            Method method = xenApiObjectClass.getMethod(methodName, argTypes);
            return method.invoke(null, args);
        } catch (Exception e) {
            throw ErrorUtil.createError(RuntimeException.class, "调用方法时出错", e);
        }
    }
}
