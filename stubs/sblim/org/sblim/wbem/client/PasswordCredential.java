/*
 * Stand-in for org.sblim.wbem.client.PasswordCredential of the SBLIM CIM client 1.x (not served anywhere we
 * reach). Replaces it with the JSR48 PasswordCredential of the served client org.metricshub:wbem-java.
 */
package org.sblim.wbem.client;

public class PasswordCredential extends org.metricshub.wbem.javax.wbem.client.PasswordCredential {

	public PasswordCredential(char[] password) {
		super(password);
	}
}
