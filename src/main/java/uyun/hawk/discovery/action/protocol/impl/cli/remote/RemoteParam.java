/*
 * Holds the target address, port and login credentials shared by remote command-line parameter
 * types. The address is fixed at construction, while port, user name and password can be changed
 * later through setters.
 */
package uyun.hawk.discovery.action.protocol.impl.cli.remote;

import uyun.hawk.discovery.action.protocol.impl.cli.entity.CLIParam;

/**
 * 远程命令行操作参数类：目标地址、端口与登录凭据
 */
public abstract class RemoteParam extends CLIParam {
	private static final long serialVersionUID = 1L;

	private String targetIP;
	private int targetPort;
	private String username;
	private String password;

	/**
	 * Without credentials, username and password stay null until their setters are called.
	 */
	public RemoteParam(String targetIP, int targetPort) {
		this.targetIP = targetIP;
		this.targetPort = targetPort;
	}

	public RemoteParam(String targetIP, int targetPort, String username, String password) {
		this(targetIP, targetPort);
		this.username = username;
		this.password = password;
	}

	public String getTargetIP() {
		return targetIP;
	}

	public int getTargetPort() {
		return targetPort;
	}

	public void setTargetPort(int targetPort) {
		this.targetPort = targetPort;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
