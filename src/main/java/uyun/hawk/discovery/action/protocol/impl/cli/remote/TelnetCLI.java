/*
 * Runs a telnet session through Apache Commons Net. doConnect registers terminal-type, echo and
 * suppress-go-ahead option handlers and then connects. When the parameters hold a full set of
 * credentials and prompts, it logs in by waiting for each prompt and answering it in turn. read
 * and write go straight to the client's streams, and doDisconnect closes the client and clears the
 * parameters.
 */
package uyun.hawk.discovery.action.protocol.impl.cli.remote;

import java.io.IOException;

import org.apache.commons.net.telnet.EchoOptionHandler;
import org.apache.commons.net.telnet.SuppressGAOptionHandler;
import org.apache.commons.net.telnet.TelnetClient;
import org.apache.commons.net.telnet.TerminalTypeOptionHandler;

import uyun.hawk.discovery.action.protocol.impl.cli.BaseCLI;
import uyun.hawk.discovery.action.protocol.impl.cli.entity.CLIParam;
import uyun.hawk.discovery.action.protocol.impl.cli.entity.WaitforResult;
import uyun.hawk.discovery.action.protocol.impl.cli.error.CLIException;

/**
 * telnet协议的CLI实现
 */
public class TelnetCLI extends BaseCLI {
	private TelnetParam param;
	private TelnetClient client;
	private boolean logined = false;

	@Override
	protected void doConnect(CLIParam param) throws CLIException {
		if (param == null || !(param instanceof TelnetParam)) {
			throw new IllegalArgumentException("未正确提供CLIParam参数[" + param + "]");
		}

		this.param = (TelnetParam) param;
		client = new TelnetClient();

		// Offers a VT100 terminal type; the boolean flags set which side may initiate or accept
		// each option.
		TerminalTypeOptionHandler ttopt = new TerminalTypeOptionHandler(
				"VT100", false, false, true, false);
		EchoOptionHandler echoopt = new EchoOptionHandler(true, false,
				true, false);
		SuppressGAOptionHandler gaopt = new SuppressGAOptionHandler(true,
				true, true, true);

		try {
			client.addOptionHandler(ttopt);
			client.addOptionHandler(echoopt);
			client.addOptionHandler(gaopt);

			client.setConnectTimeout(this.param.getConnectTimeout());
			client.connect(this.param.getTargetIP(), this.param.getTargetPort());
		} catch (Throwable e) {
			throw new CLIException(CLIException.ERROR_IO, e);
		}
		
		// 自动登录
		if (this.param.isAutoLogin()) {
			this.login();
		}
	}

	/**
	 * Each step waits up to the connect timeout for its prompt and throws ERROR_CANNNOT_CONNECT on
	 * timeout. The order (user name, then password, then command prompt) must match the server's
	 * dialog.
	 */
	private void login() throws CLIException {
		WaitforResult result;

		// 等待登录提示符
		result = waitfor(param.getLoginPrompt(), param.getConnectTimeout());
		if (result.isTimeout()) {
			throw new CLIException(CLIException.ERROR_CANNNOT_CONNECT, "登录提示符错误。参数："
					+ param);
		}
		send(param.getUsername());

		// 等待登录密码提示符
		result = waitfor(param.getPasswordPrompt(), param.getConnectTimeout());
		if (result.isTimeout()) {
			throw new CLIException(CLIException.ERROR_CANNNOT_CONNECT, "密码提示符错误。参数："
					+ param);
		}
		send(param.getPassword());

		// 等待命令行提示符
		result = waitfor(param.getPrompt(), param.getConnectTimeout());
		if (result.isTimeout()) {
			throw new CLIException(CLIException.ERROR_CANNNOT_CONNECT,
					"登录超时，提供密码后没有进入命令行提示符。参数：" + param);
		}
	}

	@Override
	protected void doDisconnect() throws CLIException {
		try {
			client.disconnect();
			client = null;
			param = null;
		} catch (IOException e) {
			throw new CLIException(CLIException.ERROR_IO, "释放连接失败");
		}
	}

	@Override
	public int read(byte[] buffer) throws CLIException {
		try {
			// Returns 0 rather than blocking when no bytes are buffered, so callers can poll
			// against their own timeout.
			if (client.getInputStream().available() > 0) {
				return client.getInputStream().read(buffer);
			}
			return 0;
		} catch (IOException e) {
			throw new CLIException(CLIException.ERROR_IO, "等待反馈字符串失败");
		}
	}

	@Override
	public void write(byte[] buffer) throws CLIException {
		try {
			client.getOutputStream().write(buffer);
			// Flushing sends the command to the server at once instead of leaving it in the
			// client's buffer.
			client.getOutputStream().flush();
		} catch (IOException e) {
			throw new CLIException(CLIException.ERROR_IO, "命令发送失败", e);
		}
	}

	@Override
	public boolean isLogined() {
		return logined;
	}

	@Override
	public void setLogined(boolean logined) {
		this.logined = logined;
	}
}
