/*
 * Stand-in for org.sblim.slp.Locator of the SBLIM CIM client 1.x (not served anywhere we reach).
 * Hands the requests on to the SLP user agent of org.metricshub:wbem-java and gives its results as the
 * SBLIM 1.x types. The directory agents are those of the net.slp.DAAddresses setting (unicast to their
 * net.slp.port); without it the user agent finds them, or the services, by multicast.
 */
package org.sblim.slp;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.metricshub.wbem.sblim.slp.ServiceLocationException;
import org.metricshub.wbem.sblim.slp.internal.SLPConfig;

public class Locator {

	private final org.metricshub.wbem.sblim.slp.Locator locator;

	Locator(org.metricshub.wbem.sblim.slp.Locator locator) {
		this.locator = locator;
	}

	/**
	 * The ServiceURLs of the given type in the scopes (empty: the default scope) matching the LDAP filter (empty:
	 * all).
	 */
	public ServiceLocationEnumeration findServices(ServiceType type, Vector<String> scopes, String searchFilter)
			throws ServiceLocationException {
		Vector<Object> urls = new Vector<>();
		Enumeration<Object> found = locator.findServices(type, scopes, searchFilter, directoryAgents());
		while (found.hasMoreElements()) {
			org.metricshub.wbem.sblim.slp.ServiceURL url = (org.metricshub.wbem.sblim.slp.ServiceURL) found
					.nextElement();
			urls.add(new ServiceURL(url.toString(), url.getLifetime()));
		}
		return elements(urls);
	}

	/**
	 * The ServiceLocationAttributes, among attributeIds (empty: all), of the service at the given URL.
	 */
	public ServiceLocationEnumeration findAttributes(org.metricshub.wbem.sblim.slp.ServiceURL url,
			Vector<String> scopes, Vector<String> attributeIds) throws ServiceLocationException {
		Vector<Object> attributes = new Vector<>();
		Enumeration<Object> found = locator.findAttributes(url, scopes, attributeIds, directoryAgents());
		while (found.hasMoreElements()) {
			org.metricshub.wbem.sblim.slp.ServiceLocationAttribute attribute = (org.metricshub.wbem.sblim.slp.ServiceLocationAttribute) found
					.nextElement();
			attributes.add(new ServiceLocationAttribute(attribute.getId(), attribute.getValues()));
		}
		return elements(attributes);
	}

	/**
	 * The directory agents of net.slp.DAAddresses, as the served client reads them; null when none is set.
	 */
	private static Vector<InetAddress> directoryAgents() {
		List<InetAddress> addresses = SLPConfig.getGlobalCfg().getPreconfiguredDAs();
		return addresses == null ? null : new Vector<>(addresses);
	}

	private static ServiceLocationEnumeration elements(Vector<Object> results) {
		Enumeration<Object> enumeration = results.elements();
		return new ServiceLocationEnumeration() {
			@Override
			public boolean hasMoreElements() {
				return enumeration.hasMoreElements();
			}

			@Override
			public Object nextElement() {
				return enumeration.nextElement();
			}
		};
	}
}
