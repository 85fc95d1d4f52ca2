/*
 * Stand-in for org.sblim.wbem.cim.CIMClass of the SBLIM CIM client 1.x (not served anywhere we reach).
 * Replaces it with the JSR48 CIMClass of the served client org.metricshub:wbem-java.
 */
package org.sblim.wbem.cim;

/**
 * A class definition received from the CIMOM.
 */
public class CIMClass extends org.metricshub.wbem.javax.cim.CIMClass {

	private static final long serialVersionUID = 1L;

	public CIMClass(org.metricshub.wbem.javax.cim.CIMClass cimClass) {
		super(cimClass.getObjectPath(), cimClass.getSuperClassName(), cimClass.getQualifiers(),
				cimClass.getProperties(), cimClass.getMethods(), cimClass.isAssociation(), cimClass.isKeyed());
	}
}
