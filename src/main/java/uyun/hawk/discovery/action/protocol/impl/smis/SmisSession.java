/*
 * Connects to a CIM server with the SBLIM WBEM client and wraps the common CIM reads: classes,
 * instances, associated instances, property values and WQL queries. doConnect first probes the TCP
 * port, then builds the CIMClient that every other instance method uses, so it must run before
 * them. The lookups turn CIM_ERR_NOT_FOUND into null or an empty list and wrap other CIM errors in
 * a RuntimeException. The static findWBEMServices methods need no session; they locate WBEM
 * services over SLP.
 */
package uyun.hawk.discovery.action.protocol.impl.smis;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import org.sblim.slp.Locator;
import org.sblim.slp.ServiceLocationAttribute;
import org.sblim.slp.ServiceLocationEnumeration;
import org.sblim.slp.ServiceLocationManager;
import org.sblim.slp.ServiceType;
import org.sblim.slp.ServiceURL;
import org.sblim.wbem.cim.CIMClass;
import org.sblim.wbem.cim.CIMException;
import org.sblim.wbem.cim.CIMInstance;
import org.sblim.wbem.cim.CIMNameSpace;
import org.sblim.wbem.cim.CIMObjectPath;
import org.sblim.wbem.cim.CIMProperty;
import org.sblim.wbem.client.CIMClient;
import org.sblim.wbem.client.PasswordCredential;
import org.sblim.wbem.client.UserPrincipal;
import org.sblim.wbem.util.SessionProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uyun.hawk.discovery.action.protocol.impl.smis.entity.WBEMService;
import uyun.hawk.discovery.action.protocol.spi.AbstractSession;
import uyun.hawk.discovery.action.protocol.spi.Const;
import uyun.hawk.discovery.common.net.NetUtil;
import uyun.hawk.discovery.common.util.ErrorUtil;

public class SmisSession extends AbstractSession<SmisProtocol> {

	private static final Logger logger = LoggerFactory.getLogger(SmisSession.class);

	public static final String SERVICE_WBEM = "service:wbem";
	public static final String SERVICE_WBEM_HTTP = "service:wbem:http";
	public static final String SERVICE_WBEM_HTTPS = "service:wbem:https";

	/**
	 * Fallback probe timeout in milliseconds, used when the protocol carries no timeout field.
	 */
	private int timeout = 5000;
	private CIMClient client;

	public SmisSession(SmisProtocol protocol) {
		super(protocol);
	}

	@Override
	protected void doConnect() {
		SmisProtocol smisProtocol = getParams();
		String ip = smisProtocol.getIp();
		int port = smisProtocol.getPort();
		int probeTimeout = smisProtocol.getFieldInteger(Const.FIELD_TIMEOUT.getCode(), timeout);

		// 先检测端口是否可达
		if (!NetUtil.pingTcp(ip, port, probeTimeout)) {
			throw new UnsupportedOperationException(String.format("smi-s会话无法连接[%s : %d]", ip, port));
		}

		// The scheme comes from the protocol field (http or https), so https here means the client
		// connects over TLS.
		String url = NetUtil.getHttpUrl(smisProtocol.getProtocol().name(), ip, port);
		// Any Throwable from building the namespace, reading the properties file or creating the
		// client is rethrown as an UnsupportedOperationException with the same message as the
		// failed port probe.
		try {
			CIMNameSpace ns = new CIMNameSpace(url, smisProtocol.getNamespace());
			PasswordCredential pc = new PasswordCredential(smisProtocol.getPassword().toCharArray());

			SessionProperties sessionProperties = new SessionProperties();
			// Resolved against the working directory. When the file is absent a copy of the global
			// properties is used, so the JSSE setting below stays with this session.
			File file = new File("conf/cim.defaults");
			if (file.exists()) {
				try (FileInputStream in = new FileInputStream(file)) {
					sessionProperties.load(in);
				}
			} else {
				sessionProperties = (SessionProperties) SessionProperties.getGlobalProperties().clone();
			}

			// 设置加密协议
			String protocolVersion = smisProtocol.getPrivProtocol();
			if (protocolVersion != null && !protocolVersion.equals("")) {
				sessionProperties.setJSSEProtocol(protocolVersion);
			}

			logger.debug("测试smis协议：{}, {}", smisProtocol, sessionProperties);
			client = new CIMClient(ns, new UserPrincipal(smisProtocol.getUser()), pc, "CIM_XML", sessionProperties);
		} catch (Throwable e) {
			throw ErrorUtil.createError(UnsupportedOperationException.class,
					String.format("smi-s会话无法连接[%s : %d]", ip, port), e);
		}
	}

	@Override
	protected void doDisconnect() {
		try {
			client.close();
		} catch (Throwable e) {
			logger.error("关闭SMI-S会话时发生异常", e);
		}
	}

	/**
	 * Returns null when the server reports the class as not found; any other CIM error becomes a
	 * RuntimeException.
	 */
	public CIMClass getClassByName(String className) {
		try {
			return client.getClass(new CIMObjectPath(className));
		} catch (CIMException e) {
			if ("CIM_ERR_NOT_FOUND".equals(e.getID())) {
				return null;
			}

			throw ErrorUtil.createError(RuntimeException.class,
					"获取的CIM类[" + className + "]失败", e);
		}
	}

	public List<CIMInstance> getInstancesByClass(String className) {
		try {
			// The true argument requests deep enumeration, so instances of subclasses are
			// included.
			return SmisUtil.enumerationToList(client.enumerateInstances(new CIMObjectPath(className), true));
		} catch (CIMException e) {
			if ("CIM_ERR_NOT_FOUND".equals(e.getID())) {
				return Collections.emptyList();
			}

			throw ErrorUtil.createError(RuntimeException.class,
					"获取的CIM类[" + className + "]的实例列表失败", e);
		}
	}

	public CIMInstance getInstanceByName(String instanceName) {
		try {
			return client.getInstance(new CIMObjectPath(instanceName), false);
		} catch (CIMException e) {
			if ("CIM_ERR_NOT_FOUND".equals(e.getID())) {
				return null;
			}

			throw ErrorUtil.createError(RuntimeException.class,
					"获取的CIM实例[" + instanceName + "]失败", e);
		}
	}

	/**
	 * Null association, result, role and result-role arguments leave those filters unset, so every
	 * associated instance is returned, limited to the named properties.
	 */
	public List<CIMInstance> getAssociatedInstances(CIMObjectPath objectPath, String[] propertyList) {
		return getAssociatedInstances(objectPath, null, null, null, null, false, false, propertyList);
	}

	public List<CIMInstance> getAssociatedInstances(CIMObjectPath objectPath, String assocClass, String resultClass,
			String role, String resultRole) {
		return getAssociatedInstances(objectPath, assocClass, resultClass, role, resultRole, false, false, null);
	}

	@SuppressWarnings("rawtypes")
	public List<CIMInstance> getAssociatedInstances(CIMObjectPath objectPath, String assocClass, String resultClass,
			String role, String resultRole, boolean includeQualifiers, boolean includeClassOrigin,
			String[] propertyList) {
		// The enumeration is untyped; only CIMInstance elements are kept, and anything else it
		// yields is skipped.
		List<CIMInstance> instances = new ArrayList<>();
		try {
			Enumeration en = client.associators(objectPath, assocClass, resultClass, role, resultRole,
					includeQualifiers, includeClassOrigin, propertyList);

			while (en.hasMoreElements()) {
				Object obj = en.nextElement();
				if (obj instanceof CIMInstance) {
					instances.add((CIMInstance) obj);
				}
			}
		} catch (CIMException e) {
			if ("CIM_ERR_NOT_FOUND".equals(e.getID())) {
				return Collections.emptyList();
			}

			throw ErrorUtil.createError(RuntimeException.class,
					"获取的CIM实例[" + objectPath.getObjectName() + "]的关联实例失败", e);
		}

		return instances;
	}

	/**
	 * Returns null, not an empty array, for missing input. Results line up with the names by
	 * index, so ["Name","Size"] on an instance without Size gives [its Name value, null].
	 */
	public Object[] getProperties(CIMInstance cimInstance, String[] propertyNames) {
		if (cimInstance == null || propertyNames == null || propertyNames.length == 0) {
			return null;
		}

		Object[] result = new Object[propertyNames.length];

		for (int i = 0; i < propertyNames.length; i++) {
			String propName = propertyNames[i];
			CIMProperty cimProperty = cimInstance.getProperty(propName);
			result[i] = cimProperty == null ? null : SmisUtil.getPropertyValue(cimProperty);
		}

		return result;
	}

	public Object getProperty(CIMInstance cimInstance, String propName) {
		return getProperty(cimInstance, propName, null);
	}

	/**
	 * defaultVal is returned for a null instance, a null or empty name, an absent property or a
	 * null value.
	 */
	public Object getProperty(CIMInstance cimInstance, String propName, Object defaultVal) {
		if (cimInstance == null || propName == null || propName.isEmpty()) {
			return defaultVal;
		}

		CIMProperty cimProperty = cimInstance.getProperty(propName);
		if (cimProperty == null) {
			return defaultVal;
		}

		Object object = SmisUtil.getPropertyValue(cimProperty);
		return object == null ? defaultVal : object;
	}

	/**
	 * 执行查询语句
	 * 
	 * @param namespace
	 *            命名空间
	 * @param wql
	 *            查询语句
	 * @param params
	 *            查询语句中的参数
	 * @return 返回查询结果
	 */
	public List<CIMInstance> query(String namespace, String wql, Object... params) {
		CIMObjectPath namespacePath = null;
		if (namespace != null && !namespace.isEmpty()) {
			namespacePath = new CIMObjectPath("", namespace);
		} else {
			namespacePath = new CIMObjectPath();
		}

		// Params are applied with String.format, so query(null, "SELECT * FROM %s",
		// "CIM_StorageVolume") runs "SELECT * FROM CIM_StorageVolume". With params, a literal
		// percent sign in wql must be written %%; without params, wql is sent as it is.
		if (params != null && params.length > 0) {
			wql = String.format(wql, params);
		}
		// Unlike the lookups above, this call does not map errors to null or an empty list.
		return SmisUtil.enumerationToList(client.execQuery(namespacePath, wql, "WQL"));
	}

	public static List<WBEMService> findWBEMServices() {
		return findWBEMServices(SERVICE_WBEM);
	}

	/**
	 * Each service URL found becomes one WBEMService. Its scheme is the concrete part of the
	 * service type, and its namespaces are the de-duplicated values of the Namespace attribute.
	 * Any exception ends the search, is logged, and the services collected so far are returned.
	 */
	public static List<WBEMService> findWBEMServices(String serviceType) {
		List<WBEMService> result = new ArrayList<>();
		Locator locator = null;
		try {
			// The scopes vector and the filter are empty, so the search adds no scope or attribute
			// condition.
			Vector<String> scopes = new Vector<>();
			Vector<String> attributeIds = new Vector<>();
			attributeIds.add("Namespace"); // 服务属性

			locator = ServiceLocationManager.getLocator(Locale.CHINA);
			ServiceLocationEnumeration enumeration = locator.findServices(new ServiceType(serviceType), scopes, "");
			// 可用(CIMOM)服务注册
			while (enumeration.hasMoreElements()) {
				ServiceURL surl = (ServiceURL) enumeration.nextElement();
				// 根据命名空间进行收集
				Set<String> namespaces = new HashSet<>();
				ServiceLocationEnumeration attributes = locator.findAttributes(surl, scopes,
						attributeIds);
				while (attributes.hasMoreElements()) {
					ServiceLocationAttribute attr = (ServiceLocationAttribute) attributes.nextElement();
					Vector<?> vector = attr.getValues();
					for (int i = 0; i < vector.size(); i++) {
						String s = (String) vector.get(i);
						namespaces.add(s);
					}
				}

				String protocol = surl.getServiceType().getConcreteTypeName();
				result.add(new WBEMService(protocol, surl.getHost(), surl.getPort(),
						namespaces.toArray(new String[namespaces.size()])));
			}
		} catch (Exception e) {
			logger.error("发现WBEM服务失败", e);
		}

		return result;
	}

	/**
	 * Null until doConnect has succeeded.
	 */
	public CIMClient getCimClient() {
		return client;
	}
}
