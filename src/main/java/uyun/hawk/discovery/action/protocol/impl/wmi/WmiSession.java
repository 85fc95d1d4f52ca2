/*
 * Runs WMI work against one Windows host through the JACOB COM bridge. doConnect probes TCP port
 * 135, then keeps the service object returned by SWbemLocator.ConnectServer for query,
 * queryForObject and get until doDisconnect destroys it. Separately, execute and
 * discoveryPortRelation launch a local CScript process on wmiCon.vbs with the host and credentials
 * and parse its captured stdout; the script is reloaded once per JVM under a class-wide lock
 * shared by all sessions.
 */
package uyun.hawk.discovery.action.protocol.impl.wmi;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.EnumVariant;
import com.jacob.com.Variant;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uyun.hawk.discovery.action.protocol.api.NetstatScanResult;
import uyun.hawk.discovery.action.protocol.common.RelationDiscoveryable;
import uyun.hawk.discovery.action.protocol.common.RelationHelper;
import uyun.hawk.discovery.action.protocol.impl.wmi.entity.WmiComponent;
import uyun.hawk.discovery.action.protocol.impl.wmi.entity.WmiObject;
import uyun.hawk.discovery.action.protocol.spi.AbstractSession;
import uyun.hawk.discovery.common.net.NetUtil;
import uyun.hawk.discovery.common.util.ErrorUtil;

public class WmiSession extends AbstractSession<WmiProtocol> implements RelationDiscoveryable {

	private static final Logger logger = LoggerFactory.getLogger(WmiSession.class);

	private static final int WMI_PORT = 135;
	private static final int WMI_TIMEOUT_MS = 1000;

	/**
	 * Shared by every session and only touched while holding the WmiSession class lock in
	 * execCommand; it is set only after reloadVBScript returns, so a failed reload is tried again
	 * by the next call.
	 */
	private static boolean haveReloadVBScript = false;

	private WmiComponent wmi;
	private String namespace;

	public WmiSession(WmiProtocol protocol) {
		super(protocol);
	}

	/**
	 * Returns the first row of the query, or null when the result set is empty; any further rows
	 * are not read.
	 */
	public WmiObject queryForObject(String wql, Object... params) {
		Variant vCollection = queryInner(wql, params);
		EnumVariant enumVariant = new EnumVariant(vCollection.toDispatch());
		if (enumVariant.hasMoreElements()) {
			return new WmiObject(enumVariant.nextElement().toDispatch());
		} else {
			return null;
		}
	}

	private Variant queryInner(String wql, Object... params) {
		this.checkConnect();
		// Builds the ExecQuery argument list with the WQL first and the extra params after it,
		// e.g. ("SELECT * FROM X", a, b) becomes ["SELECT * FROM X", a, b].
		Object[] invokeParams = new Object[params.length + 1];
		invokeParams[0] = wql;
		for (int i = 0; i < params.length; i++) {
			invokeParams[i + 1] = params[i];
		}
		return this.wmi.invoke("ExecQuery", invokeParams);
	}

	public Variant createVariant(Object value) {
		if (value == null) {
			return new Variant();
		}
		return new Variant(value);
	}

	public List<WmiObject> query(String wql, Object... params) {
		Variant vCollection = queryInner(wql, params);
		EnumVariant enumVariant = new EnumVariant(vCollection.toDispatch());
		List<WmiObject> results = new ArrayList<WmiObject>(5);
		while (enumVariant.hasMoreElements()) {
			results.add(new WmiObject(enumVariant.nextElement().toDispatch()));
		}
		return results;
	}

	// 带超时的
	public List<WmiObject> getAllInstalledSoft() {

		// Runs the Win32_Product query on a fresh single-thread executor so the caller waits at
		// most 8 seconds; shutdown in finally stops new work but does not interrupt a query still
		// running after a timeout.
		final ExecutorService exec = Executors.newSingleThreadExecutor();

		List<WmiObject> obj = null;
		Callable<List<WmiObject>> call = () -> query(" SELECT * FROM Win32_Product ");

		try {
			Future<List<WmiObject>> future = exec.submit(call);

			obj = future.get(8000, TimeUnit.MILLISECONDS); // 任务处理超时时间设为 8 秒
		} catch (TimeoutException ex) {
			// A timeout and any other failure, including an ExecutionException wrapping an error
			// from query, both return null rather than an empty list.
			logger.error("wmi获取已安装软件超时");
			return null;
		} catch (Exception e) {
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			logger.error("wmi获取已安装软件出错", e);
			return null;
		} finally {
			exec.shutdown();
		}
		return obj;

	}

	public WmiComponent get(String wmiClass) {
		return this.wmi.invokeGetComponent("get", wmiClass);
	}

	/**
	 * namespace is set before super.connect() because doConnect passes this.namespace to
	 * ConnectServer.
	 */
	public void connect(String namespace) {
		this.namespace = namespace;
		super.connect();
	}

	@Override
	public void connect() {
		this.namespace = this.getParams().getNamespace();
		super.connect();
	}

	@Override
	protected void doConnect() {
		// A TCP probe of port 135 with a 1000 ms limit fails fast on unreachable hosts before the
		// slower COM call is attempted.
		if (!NetUtil.pingTcp(getParams().getIp(), WMI_PORT, WMI_TIMEOUT_MS)) {
			throw new UnsupportedOperationException(
					String.format("WMI会话无法连接[%s]，无法连接[%d]端口", this.getParams().getIp(), WMI_PORT));
		}

		ActiveXComponent sWbemLocator = new ActiveXComponent("WbemScripting.SWbemLocator");
		// 连接，加载目标远程机器
		try {

			InetAddress addr = InetAddress.getLocalHost();
			String ip = addr.getHostAddress(); // 获取本机ip
			// 连接请求参数Variant数组
			Variant[] variantParameters = new Variant[4];
			variantParameters[0] = new Variant(this.getParams().getIp());
			variantParameters[1] = new Variant(this.namespace);
			variantParameters[2] = new Variant(this.getParams().getUsername());
			variantParameters[3] = new Variant(this.getParams().getPassword());

			if (this.getParams().getIp().equals("127.0.0.1") || this.getParams().getIp().equals(ip)) { // 连接本地
				this.wmi = new WmiComponent(sWbemLocator.invokeGetComponent("ConnectServer",
						new Variant[] { new Variant(this.getParams().getIp()), new Variant(this.namespace) }));
			} else { // 连接非本地
				Variant conRet = sWbemLocator.invoke("ConnectServer", variantParameters);
				ActiveXComponent axWMI = new ActiveXComponent(conRet.toDispatch());
				this.wmi = new WmiComponent(axWMI);
			}

		} catch (Throwable e) {
			String message = e.getMessage();
			// If the connection was refused because credentials cannot be used locally (matched in
			// English or Chinese), one retry is made without credentials; a failure of that retry
			// replaces the original error as the cause.
			if (message != null && (message.contains("User credentials cannot be used for local connections")
					|| message.contains("用户凭据不能用于本地连接 "))) { // 如果是本地连接，则再尝试一次
				try {
					this.wmi = new WmiComponent(sWbemLocator.invokeGetComponent("ConnectServer",
							new Variant[] { new Variant(this.getParams().getIp()), new Variant(this.namespace) }));
				} catch (Throwable err) {
					e = err;
				}
			}

			// wmi is still null only when no attempt succeeded, so the error is thrown with the
			// last failure attached.
			if (this.wmi == null) { // 本地连接成功了，就不需要等于null了
				throw ErrorUtil.createError(UnsupportedOperationException.class,
						String.format("WMI会话无法连接[%s]", this.getParams().getIp()), e);
			}
		}

		WmiComponent security = this.wmi.getAsComponent("Security_");
		security.set("ImpersonationLevel", 3);
		security.set("AuthenticationLevel", 6);
	}

	@Override
	protected void doDisconnect() {
		this.wmi.destroy();
		this.wmi = null;
	}

	public String execute(String command, int waitTime) {
		String result = execCommand(this.getParams().getIp(), this.getParams().getUsername(),
				this.getParams().getPassword(), command, waitTime);
		// Keeps only the text after the first "execute success:" marker, e.g. "ok execute
		// success:42\r\n" yields "42\r\n"; output without the marker gives an empty string.
		if (result.contains("execute success:")) {
			return result.substring(result.indexOf("execute success:") + "execute success:".length());
		} else {
			return "";
		}
	}

	private String execCommand(String domain, String user, String password, String command, int waitTime) {

		// The script is looked up under the process working directory as path\vbscript\wmiCon.vbs,
		// and path is also passed to the script as an argument.
		String path = System.getProperty("user.dir");
		Runtime rt = Runtime.getRuntime();
		StringBuffer out = new StringBuffer();
		try {
			File file = new File(path + "\\vbscript\\wmiCon.vbs ");
			if (!file.exists()) {
				throw new UnsupportedOperationException("找不到脚本：" + path);
			}
			synchronized (WmiSession.class) {
				if (!haveReloadVBScript) {
					RelationHelper.reloadVBScript(file);
					haveReloadVBScript = true;
				}
			}
			// 调用wmiCon vbs命令执行

			if (waitTime == 0) {
				// Zero means no wait was given and becomes 100, which the script receives as its
				// last argument.
				waitTime = 100;
			}
			InetAddress addr = InetAddress.getLocalHost();
			String ip = addr.getHostAddress(); // 获取本机ip
			if (ip.equals(domain)) {
				domain = "127.0.0.1";
			}

			// Argument order matters to the script: script path, host, user, password, command,
			// working directory, wait time; nulls are sent as empty strings so the positions never
			// shift.
			String[] execArgs = new String[] { "CScript", path + "\\vbscript\\wmiCon.vbs", domain,
					user == null ? "" : user, password == null ? "" : password, command == null ? "" : command, path,
					String.valueOf(waitTime) };

			Process pr = rt.exec(execArgs);
			// stdout is read to EOF before waitFor so the child cannot block on a full pipe. Lines
			// are decoded as GBK and rejoined with CRLF. The child's three streams are closed after.
			try (BufferedReader input = new BufferedReader(new InputStreamReader(pr.getInputStream(), "GBK"));
					InputStream error = pr.getErrorStream(); OutputStream stdin = pr.getOutputStream()) {
				String line = null;
				while ((line = input.readLine()) != null) {
					out.append(line).append("\r\n");
				}
			}
			int exitVal = pr.waitFor();
			// A non-zero exit code from CScript counts as failure even though its output was
			// already read; IO and interrupt errors are converted to the same exception type.
			if (exitVal != 0) {
				throw new UnsupportedOperationException(domain + "执行远程命令失败： " + path);
			}

		} catch (IOException e) {
			throw new UnsupportedOperationException(domain + "执行远程命令失败： " + e.getMessage());
		} catch (InterruptedException e) {
			throw new UnsupportedOperationException(domain + "执行远程命令失败： " + e.getMessage());
		}
		return out.toString();
	}

	@Override
	public NetstatScanResult discoveryPortRelation() {

		// The maps start empty and are returned even if the command or parsing throws, so a failed
		// scan yields a result with empty or partly filled maps rather than an error.
		Map<String, List<String>> sourceTargetMap = new HashMap<>();
		Map<String, Set<String>> pidPortMap = new HashMap<>();
		try {
			// 执行netstat命令
			String resultString = execCommand(this.getParams().getIp(), this.getParams().getUsername(),
					this.getParams().getPassword(), "netstat -ano", 0);
			// 检查
			RelationHelper.checkResultStringWmi(resultString);

			// 处理command execute的结果
			RelationHelper.hanldeResultStringWmi(resultString, sourceTargetMap, pidPortMap, this.getParams().getIp());
		} catch (Throwable e) {
			logger.error("执行netstat命令出错", e);
		}

		return new NetstatScanResult(sourceTargetMap, pidPortMap);
	}

}
