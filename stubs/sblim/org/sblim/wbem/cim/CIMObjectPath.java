/*
 * Stand-in for org.sblim.wbem.cim.CIMObjectPath of the SBLIM CIM client 1.x (not served anywhere we reach).
 * Replaces it with the JSR48 CIMObjectPath of the served client org.metricshub:wbem-java.
 */
package org.sblim.wbem.cim;

/**
 * Class or instance path: a class name, or an instance name such as {@code CIM_Foo.Name="x"}, with an optional
 * namespace. An unset namespace is the client's default namespace.
 */
public class CIMObjectPath extends org.metricshub.wbem.javax.cim.CIMObjectPath {

	private static final long serialVersionUID = 1L;

	public CIMObjectPath() {
		this("", null);
	}

	public CIMObjectPath(String objectName) {
		this(objectName, null);
	}

	public CIMObjectPath(String objectName, String nameSpace) {
		this(objectName == null || objectName.isEmpty() ? null
				: new org.metricshub.wbem.javax.cim.CIMObjectPath(objectName), nameSpace);
	}

	private CIMObjectPath(org.metricshub.wbem.javax.cim.CIMObjectPath parsed, String nameSpace) {
		super(null, null, null, nameSpace != null || parsed == null ? nameSpace : parsed.getNamespace(),
				parsed == null ? null : parsed.getObjectName(), parsed == null ? null : parsed.getKeys());
	}
}
