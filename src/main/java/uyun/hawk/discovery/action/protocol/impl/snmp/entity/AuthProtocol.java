/*
 * Maps SNMPv3 authentication names to SNMP4J authentication protocol OIDs. check matches names
 * ignoring case, so "sha" gives SHA, and throws IllegalArgumentException for null or unknown
 * names.
 */
package uyun.hawk.discovery.action.protocol.impl.snmp.entity;

import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.smi.OID;

/**
 * Snmp v3认证协议
 */
public enum AuthProtocol {
	MD5(AuthMD5.ID), SHA(AuthSHA.ID);

	private OID oid;

	AuthProtocol(OID oid) {
		this.oid = oid;
	}

	public OID getOID() {
		return oid;
	}

	public static AuthProtocol check(String code) {
		for(AuthProtocol item : AuthProtocol.values()) {
			if(item.name().equalsIgnoreCase(code)) {
				return item;
			}
		}
		throw new IllegalArgumentException(String.format("不存在的AuthProtocol值[%s]", code));
	}
}
