/*
 * Stand-in for org.sblim.wbem.cim.CIMException of the SBLIM CIM client 1.x (not served anywhere we reach).
 * Carries a WBEMException of the served client org.metricshub:wbem-java, unchecked as in SBLIM 1.x.
 */
package org.sblim.wbem.cim;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.metricshub.wbem.javax.wbem.WBEMException;

/**
 * A CIM error; getID gives its DSP0200 name such as CIM_ERR_NOT_FOUND.
 */
public class CIMException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** DSP0200 status code to name, read from the constants of WBEMException. */
	private static final Map<Integer, String> NAMES = new HashMap<>();

	static {
		for (Field field : WBEMException.class.getFields()) {
			if (Modifier.isStatic(field.getModifiers()) && field.getName().startsWith("CIM_ERR_")) {
				try {
					NAMES.put(field.getInt(null), field.getName());
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	private final String id;

	public CIMException(WBEMException cause) {
		super(cause.getMessage(), cause);
		Integer code = cause.getID();
		id = NAMES.containsKey(code) ? NAMES.get(code) : "CIM_ERR_FAILED";
	}

	public String getID() {
		return id;
	}
}
