/*
 * Stand-in for org.sblim.slp.ServiceURL of the SBLIM CIM client 1.x (not served anywhere we reach).
 * Replaces it with the ServiceURL of the SLP client in org.metricshub:wbem-java.
 */
package org.sblim.slp;

public class ServiceURL extends org.metricshub.wbem.sblim.slp.ServiceURL {

	private static final long serialVersionUID = 1L;

	public ServiceURL(String url, int lifetime) {
		super(url, lifetime);
	}
}
