/*
 * Stand-in for org.sblim.slp.ServiceLocationManager of the SBLIM CIM client 1.x (not served anywhere we reach).
 * Hands on to the SLP user agent of org.metricshub:wbem-java, which reads its directory agents from the
 * net.slp.DAAddresses system property (and the SLP port from net.slp.port, default 427).
 */
package org.sblim.slp;

import java.util.Locale;

public class ServiceLocationManager {

	public static Locator getLocator(Locale locale) {
		return new Locator(org.metricshub.wbem.sblim.slp.ServiceLocationManager.getLocator(locale));
	}
}
