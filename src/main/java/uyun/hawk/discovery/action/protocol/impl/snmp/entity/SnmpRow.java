/*
 * Pairs one table row's instance OID with its column values; Snmp.walkTable builds one per table
 * event, and a missing column holds a value without a variable.
 */
package uyun.hawk.discovery.action.protocol.impl.snmp.entity;

/**
 * Snmp表的一行：实例OID与各列的值（顺序同表的列）
 */
public class SnmpRow {
	private final SnmpOID instance;
	private final SnmpValue[] values;

	public SnmpRow(SnmpOID instance, SnmpValue[] values) {
		this.instance = instance;
		this.values = values;
	}

	public SnmpOID getInstance() {
		return instance;
	}

	public SnmpValue[] getValues() {
		return values;
	}
}
