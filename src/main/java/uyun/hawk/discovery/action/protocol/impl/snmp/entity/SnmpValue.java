package uyun.hawk.discovery.action.protocol.impl.snmp.entity;

import org.snmp4j.smi.Null;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.Variable;

/**
 * Snmp值
 */
public class SnmpValue {
	private final Variable variable;

	public SnmpValue(Variable variable) {
		this.variable = variable;
	}

	/**
	 * No value: a missing variable, NULL, or the exceptions noSuchObject, noSuchInstance and
	 * endOfMibView (all of SNMP4J's Null class).
	 */
	public boolean isNull() {
		return variable == null || variable instanceof Null;
	}

	public String getText() {
		return variable == null ? null : variable.toString();
	}

	/**
	 * The SNMP4J syntax code (SMIConstants), e.g. SYNTAX_OCTET_STRING.
	 */
	public int getType() {
		return variable == null ? SMIConstants.SYNTAX_NULL : variable.getSyntax();
	}

	@Override
	public String toString() {
		return getText();
	}
}
