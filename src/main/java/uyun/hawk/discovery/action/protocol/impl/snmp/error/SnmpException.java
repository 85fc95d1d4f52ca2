/*
 * A checked exception thrown by Snmp's request methods, with a message naming the target and, when
 * known, the underlying cause.
 */
package uyun.hawk.discovery.action.protocol.impl.snmp.error;

/**
 * SNMP请求失败：超时、代理返回错误状态或报告、或无法发送。
 */
public class SnmpException extends Exception {
	private static final long serialVersionUID = 1L;

	public SnmpException(String message) {
		super(message);
	}

	public SnmpException(String message, Throwable cause) {
		super(message, cause);
	}
}
