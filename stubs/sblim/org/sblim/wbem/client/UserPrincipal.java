/*
 * Stand-in for org.sblim.wbem.client.UserPrincipal of the SBLIM CIM client 1.x (not served anywhere we reach).
 * Replaces it with the JSR48 UserPrincipal of the served client org.metricshub:wbem-java.
 */
package org.sblim.wbem.client;

public class UserPrincipal extends org.metricshub.wbem.javax.wbem.client.UserPrincipal {

	public UserPrincipal(String userName) {
		super(userName);
	}
}
