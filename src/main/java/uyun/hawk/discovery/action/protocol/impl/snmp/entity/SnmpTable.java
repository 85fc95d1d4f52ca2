/*
 * Holds the column OIDs of a walked table and its rows in insertion order. Rows are added one at a
 * time and are reachable by iteration, by getRows or by instance lookup.
 */
package uyun.hawk.discovery.action.protocol.impl.snmp.entity;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class SnmpTable implements Iterable<SnmpRow> {
	private SnmpOID[] columns;
	private Collection<SnmpRow> rows = new LinkedList<>();

	public SnmpTable(SnmpOID[] columns) {
		this.columns = columns;
	}

	public Collection<SnmpRow> getRows() {
		return rows;
	}

	public void addRow(SnmpRow row) {
		this.rows.add(row);
	}

	public SnmpOID[] getColumns() {
		return columns;
	}

	public SnmpRow getRow(SnmpOID instanceOID) {
		// A linear scan returns the first row whose instance equals instanceOID, or null when none
		// does.
		Iterator<SnmpRow> iter = rows.iterator();
		while(iter.hasNext()) {
			SnmpRow row = iter.next();
			if(row.getInstance().equals(instanceOID)) {
				return row;
			}
		}
		return null;
	}

	@Override
	public Iterator<SnmpRow> iterator() {
		return this.rows.iterator();
	}
}
