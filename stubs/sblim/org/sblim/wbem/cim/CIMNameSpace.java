/*
 * Stand-in for org.sblim.wbem.cim.CIMNameSpace of the SBLIM CIM client 1.x (not served anywhere we reach).
 * Replaces it with the JSR48 namespace path of the served client org.metricshub:wbem-java.
 */
package org.sblim.wbem.cim;

import java.net.URI;

/**
 * CIMOM url (scheme://host:port) and default namespace, as the JSR48 path the client is initialized with.
 */
public class CIMNameSpace extends org.metricshub.wbem.javax.cim.CIMObjectPath {

	private static final long serialVersionUID = 1L;

	public CIMNameSpace(String hostUrl, String nameSpace) {
		this(URI.create(hostUrl), nameSpace);
	}

	private CIMNameSpace(URI url, String nameSpace) {
		super(url.getScheme(), url.getHost(), String.valueOf(url.getPort()), nameSpace, null, null);
	}
}
