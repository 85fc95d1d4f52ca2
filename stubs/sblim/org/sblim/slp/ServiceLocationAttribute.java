/*
 * Stand-in for org.sblim.slp.ServiceLocationAttribute of the SBLIM CIM client 1.x (not served anywhere we reach).
 * Replaces it with the ServiceLocationAttribute of the SLP client in org.metricshub:wbem-java.
 */
package org.sblim.slp;

import java.util.Vector;

public class ServiceLocationAttribute extends org.metricshub.wbem.sblim.slp.ServiceLocationAttribute {

	private static final long serialVersionUID = 1L;

	public ServiceLocationAttribute(String id, Vector<Object> values) {
		super(id, values);
	}
}
