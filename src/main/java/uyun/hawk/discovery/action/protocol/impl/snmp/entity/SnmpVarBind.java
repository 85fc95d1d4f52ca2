/*
 * Pairs an SnmpOID with its SnmpValue. The SNMP4J constructor wraps both parts. The OID-only
 * constructor leaves the value null until setValue, and toString then prints "null".
 */
package uyun.hawk.discovery.action.protocol.impl.snmp.entity;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;

/**
 * Snmp对象实体. 相当于VarBind
 */
public class SnmpVarBind {
	// 标识
	private SnmpOID oid;
	// 值
	private SnmpValue value;

	public SnmpVarBind(OID oid, Variable variable) {
		this.oid = new SnmpOID(oid);
		this.value = new SnmpValue(variable);
	}

	public SnmpVarBind(SnmpOID oid) {
		this.oid = oid;
	}

	public SnmpOID getOid() {
		return oid;
	}

	public void setOid(SnmpOID oid) {
		this.oid = oid;
	}

	public SnmpValue getValue() {
		return value;
	}

	public void setValue(SnmpValue value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return String.format("%s = %s", oid, value);
	}
}
