/*
 * Stand-in for org.sblim.wbem.cim.CIMProperty of the SBLIM CIM client 1.x (not served anywhere we reach).
 * Replaces it with the JSR48 CIMProperty of the served client org.metricshub:wbem-java.
 */
package org.sblim.wbem.cim;

/**
 * A property of an instance; getValue gives the JSR48 value (null, a Java or CIM typed value, or an array).
 */
public class CIMProperty extends org.metricshub.wbem.javax.cim.CIMProperty<Object> {

	private static final long serialVersionUID = 1L;

	CIMProperty(org.metricshub.wbem.javax.cim.CIMProperty<?> property) {
		super(property.getName(), property.getDataType(), property.getValue(), property.isKey(),
				property.isPropagated(), property.getOriginClass());
	}
}
