/*
 * Stand-in for org.sblim.slp.ServiceLocationEnumeration of the SBLIM CIM client 1.x (not served anywhere we
 * reach): the results of a Locator request.
 */
package org.sblim.slp;

import java.util.Enumeration;

public interface ServiceLocationEnumeration extends Enumeration<Object> {
}
