/*
 * Holds SSH connection settings on top of RemoteParam. The port defaults to 22 when only a target
 * address is given, and the class adds a protocol version number.
 */
package uyun.hawk.discovery.action.protocol.impl.cli.remote;

/**
 * ssh命令行操作参数类
 */
public class SshParam extends RemoteParam {
	private static final long serialVersionUID = 1L;
	public static final int DEFAULT_TARGET_PORT = 22;
	
	/**
	 * Defaults to 1 unless the five-argument constructor or setVersion changes it.
	 */
	private int version = 1;

	public SshParam(String targetIP) {
		super(targetIP, DEFAULT_TARGET_PORT);
	}

	public SshParam(String targetIP, int targetPort, String username,
			String password) {
		super(targetIP, targetPort, username, password);
	}
	
	public SshParam(String targetIP, int targetPort, int version, String username,
			String password) {
		super(targetIP, targetPort, username, password);
		this.version = version;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
	
}
