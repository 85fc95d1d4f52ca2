/*
 * Stand-in for org.sblim.wbem.cim.CIMInstance of the SBLIM CIM client 1.x (not served anywhere we reach).
 * Replaces it with the JSR48 CIMInstance of the served client org.metricshub:wbem-java.
 */
package org.sblim.wbem.cim;

/**
 * An instance received from the CIMOM.
 */
public class CIMInstance extends org.metricshub.wbem.javax.cim.CIMInstance {

	private static final long serialVersionUID = 1L;

	public CIMInstance(org.metricshub.wbem.javax.cim.CIMInstance instance) {
		super(instance.getObjectPath(), instance.getProperties());
	}

	/**
	 * The named property, or null when the instance has none of that name.
	 */
	@Override
	public CIMProperty getProperty(String name) {
		org.metricshub.wbem.javax.cim.CIMProperty<?> property = super.getProperty(name);
		return property == null ? null : new CIMProperty(property);
	}
}
