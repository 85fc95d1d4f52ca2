/*
 * Stand-in for org.sblim.wbem.util.SessionProperties of the SBLIM CIM client 1.x (not served anywhere we reach).
 * Holds settings for the CIM client of org.metricshub:wbem-java, under the names of its
 * WBEMConfigurationProperties (a loaded file uses those names too).
 */
package org.sblim.wbem.util;

import java.util.Properties;

import org.metricshub.wbem.sblim.cimclient.WBEMConfigurationProperties;

public class SessionProperties extends Properties {

	private static final long serialVersionUID = 1L;

	private static final SessionProperties GLOBAL = new SessionProperties();

	/**
	 * The process-wide settings, shared by every client created with them.
	 */
	public static SessionProperties getGlobalProperties() {
		return GLOBAL;
	}

	/**
	 * SSL/TLS protocol of the client's https connections, e.g. TLSv1.2.
	 */
	public void setJSSEProtocol(String protocol) {
		setProperty(WBEMConfigurationProperties.SSL_CLIENT_PROTOCOL, protocol);
	}
}
