/*
 * Stand-in for org.sblim.wbem.client.CIMClient of the SBLIM CIM client 1.x (not served anywhere we reach).
 * Hands every operation on to the JSR48 CIM-XML client of org.metricshub:wbem-java.
 */
package org.sblim.wbem.client;

import java.util.Enumeration;
import java.util.Vector;

import javax.security.auth.Subject;

import org.metricshub.wbem.javax.wbem.CloseableIterator;
import org.metricshub.wbem.javax.wbem.WBEMException;
import org.metricshub.wbem.javax.wbem.client.WBEMClient;
import org.metricshub.wbem.javax.wbem.client.WBEMClientFactory;
import org.sblim.wbem.cim.CIMClass;
import org.sblim.wbem.cim.CIMException;
import org.sblim.wbem.cim.CIMInstance;
import org.sblim.wbem.cim.CIMNameSpace;
import org.sblim.wbem.cim.CIMObjectPath;
import org.sblim.wbem.util.SessionProperties;

/**
 * CIM client of one CIMOM and namespace. Errors are thrown as the unchecked CIMException.
 */
public class CIMClient {

	private final WBEMClient client;

	private final String nameSpace;

	/**
	 * @param protocol
	 *            SBLIM 1.x protocol name, e.g. CIM_XML (JSR48 CIM-XML)
	 * @param properties
	 *            client settings, under the names of org.metricshub WBEMConfigurationProperties
	 */
	public CIMClient(CIMNameSpace nameSpace, UserPrincipal principal, PasswordCredential credential, String protocol,
			SessionProperties properties) {
		this.nameSpace = nameSpace.getNamespace();
		Subject subject = new Subject();
		subject.getPrincipals().add(principal);
		subject.getPrivateCredentials().add(credential);
		try {
			client = WBEMClientFactory.getClient(protocol.replace('_', '-'));
			for (String key : properties.stringPropertyNames()) {
				client.setProperty(key, properties.getProperty(key));
			}
			client.initialize(nameSpace, subject, null);
		} catch (WBEMException e) {
			throw new CIMException(e);
		}
	}

	public CIMClass getClass(CIMObjectPath path) {
		try {
			// SBLIM 1.x defaults: local only, with qualifiers, without class origin
			return new CIMClass(client.getClass(withNameSpace(path), true, true, false, null));
		} catch (WBEMException e) {
			throw new CIMException(e);
		}
	}

	public Enumeration<CIMInstance> enumerateInstances(CIMObjectPath path, boolean deep) {
		try {
			return elements(client.enumerateInstances(withNameSpace(path), deep, false, false, null));
		} catch (WBEMException e) {
			throw new CIMException(e);
		}
	}

	public CIMInstance getInstance(CIMObjectPath path, boolean localOnly) {
		try {
			return new CIMInstance(client.getInstance(withNameSpace(path), localOnly, false, null));
		} catch (WBEMException e) {
			throw new CIMException(e);
		}
	}

	/**
	 * includeQualifiers is not passed on: JSR48 associatorInstances has no such flag (deprecated by DSP0200).
	 */
	public Enumeration<CIMInstance> associators(CIMObjectPath path, String assocClass, String resultClass,
			String role, String resultRole, boolean includeQualifiers, boolean includeClassOrigin,
			String[] propertyList) {
		try {
			return elements(client.associatorInstances(withNameSpace(path), assocClass, resultClass, role,
					resultRole, includeClassOrigin, propertyList));
		} catch (WBEMException e) {
			throw new CIMException(e);
		}
	}

	public Enumeration<CIMInstance> execQuery(CIMObjectPath path, String query, String queryLanguage) {
		try {
			return elements(client.execQuery(withNameSpace(path), query, queryLanguage));
		} catch (WBEMException e) {
			throw new CIMException(e);
		}
	}

	public void close() {
		client.close();
	}

	private org.metricshub.wbem.javax.cim.CIMObjectPath withNameSpace(CIMObjectPath path) {
		String ns = path.getNamespace() == null || path.getNamespace().isEmpty() ? nameSpace : path.getNamespace();
		return new org.metricshub.wbem.javax.cim.CIMObjectPath(null, null, null, ns, path.getObjectName(),
				path.getKeys());
	}

	private static Enumeration<CIMInstance> elements(
			CloseableIterator<org.metricshub.wbem.javax.cim.CIMInstance> iterator) {
		Vector<CIMInstance> result = new Vector<>();
		try {
			while (iterator.hasNext()) {
				result.add(new CIMInstance(iterator.next()));
			}
		} finally {
			iterator.close();
		}
		if (iterator.getWBEMException() != null) {
			throw new CIMException(iterator.getWBEMException());
		}
		return result.elements();
	}
}
