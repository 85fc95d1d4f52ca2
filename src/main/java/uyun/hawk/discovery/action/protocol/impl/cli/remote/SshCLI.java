/*
 * Runs an interactive shell over SSH through JSch. doConnect opens a session and a "shell"
 * channel, then wires two in-memory pipes to it. Text passed to write goes into a
 * WritableInputStream that the channel reads, and the channel's output lands in a
 * ReadableOutputStream that read drains. doDisconnect closes the channel, the session and both
 * pipes, then nulls each field, so a later doConnect starts from fresh state.
 */
package uyun.hawk.discovery.action.protocol.impl.cli.remote;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import java.io.IOException;

import uyun.hawk.discovery.action.protocol.impl.cli.BaseCLI;
import uyun.hawk.discovery.action.protocol.impl.cli.entity.CLIParam;
import uyun.hawk.discovery.action.protocol.impl.cli.error.CLIException;
import uyun.hawk.discovery.action.protocol.impl.cli.util.ReadableOutputStream;
import uyun.hawk.discovery.action.protocol.impl.cli.util.WritableInputStream;

/**
 * ssh协议的命令行实现
 */
public class SshCLI extends BaseCLI {
	private SshParam param;
	private JSch jsch;
	private Session session;
	private Channel channel;
	private ReadableOutputStream outputStream;
	private WritableInputStream inputStream;
	/**
	 * Becomes true only after the shell channel has started; setLogined lets callers override it.
	 */
	private boolean logined = false;

	@Override
	protected void doConnect(CLIParam param) throws CLIException {
		if (param == null || !(param instanceof SshParam)) {
			throw new IllegalArgumentException("未正确提供CLIParam参数[" + param + "]");
		}

		this.param = (SshParam) param;

		try {
			jsch = new JSch();

			session = jsch.getSession(this.param.getUsername(),
					this.param.getTargetIP(), this.param.getTargetPort());
			// DefaultUserInfo answers JSch's password and yes/no prompts without a user, supplying
			// the stored password.
			session.setUserInfo(new DefaultUserInfo(this.param.getPassword()));
			session.setTimeout(this.param.getConnectTimeout());
			// Turning off GSSAPI and strict host key checking lets JSch log in with the password
			// against hosts that are not in a known-hosts file.
			session.setConfig("userauth.gssapi-with-mic", "no");
			session.setConfig("StrictHostKeyChecking", "no");
			session.connect();

			channel = session.openChannel("shell");
			inputStream = new WritableInputStream();
			outputStream = new ReadableOutputStream();
			// From this class's view the names are reversed: the channel reads commands from
			// inputStream and writes remote output into outputStream.
			channel.setInputStream(inputStream);
			channel.setOutputStream(outputStream);
			channel.connect();
			channel.start();

			logined = true;
		} catch (JSchException e) {
			// A JSch failure while setting up either the session or the channel is reported as
			// ERROR_CANNNOT_CONNECT, with the original cause attached.
			throw new CLIException(CLIException.ERROR_CANNNOT_CONNECT,
					e.toString(), e);
		}
	}

	@Override
	protected void doDisconnect() throws CLIException {
		try {
			if (channel != null) {
				channel.disconnect();
				channel = null;
			}

			if (session != null) {
				session.disconnect();
				session = null;
			}

			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}

			if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}

			jsch = null;
			param = null;
		} catch (IOException e) {
			throw new CLIException(CLIException.ERROR_IO, "释放连接失败");
		}
	}

	@Override
	public int read(byte[] buffer) throws CLIException {
		// Returns 0 instead of blocking when nothing has arrived, because
		// ReadableOutputStream.read would otherwise wait for data.
		if (outputStream.available() > 0) {
			return outputStream.read(buffer);
		} else {
			return 0;
		}
	}

	@Override
	public void write(byte[] buffer) throws CLIException {
		try {
			inputStream.write(buffer);
		} catch (IOException e) {
			throw new CLIException(CLIException.ERROR_IO, "命令发送失败", e);
		}
	}

	/**
	 * 默认的JSch用户信息
	 */
	private static class DefaultUserInfo implements UserInfo {
		private String password;

		private DefaultUserInfo(String password) {
			this.password = password;
		}

		@Override
		public String getPassphrase() {
			return null;
		}

		@Override
		public String getPassword() {
			return password;
		}

		@Override
		public boolean promptPassphrase(String prompt) {
			return true;
		}

		@Override
		public boolean promptPassword(String prompt) {
			return true;
		}

		@Override
		public boolean promptYesNo(String prompt) {
			return true;
		}

		@Override
		public void showMessage(String prompt) {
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
