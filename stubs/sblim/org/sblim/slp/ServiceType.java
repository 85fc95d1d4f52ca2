/*
 * Stand-in for org.sblim.slp.ServiceType of the SBLIM CIM client 1.x (not served anywhere we reach).
 * Replaces it with the ServiceType of the SLP client in org.metricshub:wbem-java.
 */
package org.sblim.slp;

public class ServiceType extends org.metricshub.wbem.sblim.slp.ServiceType {

	private static final long serialVersionUID = 1L;

	public ServiceType(String type) {
		super(type);
	}
}
