/*
 * Holds telnet connection settings on top of RemoteParam. The port defaults to 23, and the class
 * adds the login and password prompts that TelnetCLI waits for during automatic login.
 */
package uyun.hawk.discovery.action.protocol.impl.cli.remote;

/**
 * telnet命令行操作参数类
 */
public class TelnetParam extends RemoteParam {
	private static final long serialVersionUID = 1L;
	public static final int DEFAULT_TARGET_PORT = 23;
	
	private String loginPrompt;
	private String passwordPrompt;
	
	public String getLoginPrompt() {
		return loginPrompt;
	}

	public void setLoginPrompt(String loginPrompt) {
		this.loginPrompt = loginPrompt;
	}

	public String getPasswordPrompt() {
		return passwordPrompt;
	}

	public void setPasswordPrompt(String passwordPrompt) {
		this.passwordPrompt = passwordPrompt;
	}

	public TelnetParam(String targetIP) {
		super(targetIP, DEFAULT_TARGET_PORT);
	}
	
	public TelnetParam(String targetIP, int targetPort) {
		super(targetIP, targetPort);
	}
	
	public TelnetParam(String targetIP, int targetPort, String username,
			String password, String loginPrompt, String passwordPrompt, String prompt) {
		super(targetIP, targetPort, username, password);
		this.loginPrompt = loginPrompt;
		this.passwordPrompt = passwordPrompt;
		this.setPrompt(prompt);
	}
	
	/**
	 * True only when the user name, the password and both prompts are all non-null. The command
	 * prompt is not checked here, although login also waits for it.
	 */
	public boolean isAutoLogin() {
		return getUsername() != null && getPassword() != null
				&& getLoginPrompt() != null && getPasswordPrompt() != null;
	}
	
}
