/*
 * Lists the SNMP versions with numeric ids. checkByName matches names ignoring case, so "v2c"
 * gives V2C; any other name throws IllegalArgumentException.
 */
package uyun.hawk.discovery.action.protocol.impl.snmp.entity;

public enum SnmpVersion {
	V1(0), V2C(1), V3(3);

	private int id;
	SnmpVersion(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public static SnmpVersion checkByName(String version) {
		for(SnmpVersion item : SnmpVersion.values()) {
			if(item.name().equalsIgnoreCase(version)) {
				return item;
			}
		}
		throw new IllegalArgumentException("未知的Snmp版本：" + version);
	}
}
