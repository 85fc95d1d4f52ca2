/*
 * Holds a WBEM endpoint's protocol, host, port and namespaces; every field is final and set only
 * in the constructor.
 */
package uyun.hawk.discovery.action.protocol.impl.smis.entity;

/**
 * 通过SLP发现的WBEM服务：协议(http/https)、主机、端口与命名空间.
 */
public class WBEMService {

	private final String protocol;
	private final String host;
	private final int port;
	/**
	 * The constructor and getNamespaces share the same array reference.
	 */
	private final String[] namespaces;

	public WBEMService(String protocol, String host, int port, String[] namespaces) {
		this.protocol = protocol;
		this.host = host;
		this.port = port;
		this.namespaces = namespaces;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String[] getNamespaces() {
		return namespaces;
	}
}
