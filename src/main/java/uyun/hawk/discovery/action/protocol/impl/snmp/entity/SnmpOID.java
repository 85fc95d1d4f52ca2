package uyun.hawk.discovery.action.protocol.impl.snmp.entity;

import org.snmp4j.smi.OID;

/**
 * Snmp对象标识
 */
public class SnmpOID {
	private final OID oid;

	public SnmpOID(String oid) {
		this.oid = new OID(oid);
	}

	public SnmpOID(OID oid) {
		this.oid = oid;
	}

	public OID getOID() {
		return oid;
	}

	/**
	 * True when the given OID lies below this one (longer and starting with it).
	 */
	public boolean isChild(SnmpOID child) {
		return child.oid.size() > oid.size() && child.oid.startsWith(oid);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof SnmpOID && oid.equals(((SnmpOID) obj).oid);
	}

	@Override
	public int hashCode() {
		return oid.hashCode();
	}

	@Override
	public String toString() {
		return oid.toDottedString();
	}
}
