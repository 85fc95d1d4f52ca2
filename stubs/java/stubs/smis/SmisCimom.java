/*
 * Stand-in CIMOM for the smis job (test classpath only); replaces a real SMI-S provider, none can be had here.
 * CIM-XML (DSP0200/DSP0201) over http on the given address (127.0.0.1) with basic authentication, answering
 * GetClass, EnumerateInstances, GetInstance, Associators and ExecQuery (WQL "SELECT * | p1, p2 FROM class
 * [WHERE property = 'value']") from a small model in namespace root/cimv2: CIM_ComputerSystem, CIM_StoragePool and
 * the association CIM_HostedStoragePool between them. An unknown class or instance gives CIM_ERR_NOT_FOUND.
 * registerSlp starts a LiveTribe SLP directory agent on the same address and registers service:wbem:http there
 * with its Namespace attribute.
 *
 * By hand: java -cp target/classes:target/test-classes:$(cat target/cp.txt) stubs.smis.SmisCimom [host httpPort user password
 * [slpPort]] (defaults 127.0.0.1 15988 admin secret, no SLP)
 */
package stubs.smis;

import java.io.IOException;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.livetribe.slp.Attributes;
import org.livetribe.slp.SLP;
import org.livetribe.slp.Scopes;
import org.livetribe.slp.ServiceInfo;
import org.livetribe.slp.ServiceURL;
import org.livetribe.slp.da.StandardDirectoryAgentServer;
import org.livetribe.slp.settings.Keys;
import org.livetribe.slp.settings.MapSettings;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers only from a fixed in-memory model with no class inheritance, so each lookup matches one
 * exact class and no class names a superclass. A CIM server's EnumerateInstances also returns
 * instances of subclasses, so results here can be narrower than from a real provider with vendor
 * subclasses.
 */
public class SmisCimom {

	public static final String NAMESPACE = "root/cimv2";

	private static final int CIM_ERR_INVALID_NAMESPACE = 3;
	private static final int CIM_ERR_NOT_FOUND = 6;
	private static final int CIM_ERR_NOT_SUPPORTED = 7;
	private static final int CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED = 14;
	private static final int CIM_ERR_INVALID_QUERY = 15;

	/**
	 * Only a small part of WQL is accepted: one class, and at most one equality test against a
	 * quoted string, with no AND, OR, numbers or other operators. Any other query gives
	 * CIM_ERR_INVALID_QUERY, where a full WQL processor would answer it.
	 */
	private static final Pattern WQL = Pattern.compile(
			"(?i)\\s*SELECT\\s+(\\*|\\w+(?:\\s*,\\s*\\w+)*)\\s+FROM\\s+(\\w+)(?:\\s+WHERE\\s+(\\w+)\\s*=\\s*'([^']*)')?\\s*");

	/** A class: property name to CIM type ("string", "uint16[]", "ref"), its key properties, association or not. */
	static final class CimClass {
		final String name;
		final Map<String, String> types = new LinkedHashMap<>();
		final Set<String> keys = new HashSet<>();
		final boolean association;

		CimClass(String name, boolean association, String... typedProperties) {
			this.name = name;
			this.association = association;
			for (String p : typedProperties) {
				String[] nameType = p.split(":");
				String property = nameType[0].replace("*", "");
				types.put(property, nameType[1]);
				if (nameType[0].startsWith("*")) {
					keys.add(property);
				}
			}
		}
	}

	/** An instance: its class and values (String, String[] for arrays, Instance for references). */
	static final class Instance {
		final CimClass cimClass;
		final Map<String, Object> values = new LinkedHashMap<>();

		Instance(CimClass cimClass, Object... nameValues) {
			this.cimClass = cimClass;
			for (int i = 0; i < nameValues.length; i += 2) {
				values.put((String) nameValues[i], nameValues[i + 1]);
			}
		}
	}

	static final class CimError extends Exception {
		final int code;

		CimError(int code, String description) {
			super(description);
			this.code = code;
		}
	}

	private final Map<String, CimClass> classes = new LinkedHashMap<>();
	private final List<Instance> instances = new ArrayList<>();
	private final String host;
	private final String user;
	private final String password;
	private HttpServer server;
	private StandardDirectoryAgentServer directoryAgent;

	public SmisCimom(String host, String user, String password) {
		this.host = host;
		this.user = user;
		this.password = password;
		CimClass system = addClass(new CimClass("CIM_ComputerSystem", false, "*Name:string", "ElementName:string",
				"Dedicated:uint16[]"));
		CimClass pool = addClass(new CimClass("CIM_StoragePool", false, "*InstanceID:string", "ElementName:string",
				"TotalManagedSpace:uint64", "Primordial:boolean"));
		CimClass hosted = addClass(
				new CimClass("CIM_HostedStoragePool", true, "*GroupComponent:ref", "*PartComponent:ref"));
		Instance array = add(new Instance(system, "Name", "array1", "ElementName", "Array One", "Dedicated",
				new String[] { "3", "15" }));
		Instance pool1 = add(new Instance(pool, "InstanceID", "pool1", "ElementName", "Gold", "TotalManagedSpace",
				"1099511627776", "Primordial", "false"));
		Instance pool2 = add(new Instance(pool, "InstanceID", "pool2", "ElementName", "Silver", "TotalManagedSpace",
				"549755813888", "Primordial", "true"));
		add(new Instance(hosted, "GroupComponent", array, "PartComponent", pool1));
		add(new Instance(hosted, "GroupComponent", array, "PartComponent", pool2));
	}

	private CimClass addClass(CimClass cimClass) {
		classes.put(cimClass.name.toLowerCase(), cimClass);
		return cimClass;
	}

	private Instance add(Instance instance) {
		instances.add(instance);
		return instance;
	}

	/** Starts the CIMOM on host:port (0 = a free port) and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext("/", this::handle).setAuthenticator(new BasicAuthenticator("cimom") {
			@Override
			public boolean checkCredentials(String u, String p) {
				return user.equals(u) && password.equals(p);
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	/**
	 * Starts a LiveTribe SLP directory agent on host:slpPort and registers service:wbem:http of this CIMOM in
	 * it, with its Namespace attribute, in the given language (SLP matches requests by language).
	 */
	public void registerSlp(int slpPort, String language) throws Exception {
		MapSettings settings = new MapSettings();
		settings.put(Keys.PORT_KEY, slpPort);
		settings.put(Keys.ADDRESSES_KEY, new String[] { host });
		directoryAgent = StandardDirectoryAgentServer.newInstance(settings);
		directoryAgent.start();
		registerSlpService(slpPort, language, server.getAddress().getPort(), NAMESPACE);
	}

	/** Registers service:wbem:http at httpPort on this address, with the given Namespace, at the directory agent. */
	public void registerSlpService(int slpPort, String language, int httpPort, String namespace) throws Exception {
		MapSettings settings = new MapSettings();
		settings.put(Keys.PORT_KEY, slpPort);
		settings.put(Keys.ADDRESSES_KEY, new String[] { host });
		ServiceURL url = new ServiceURL("service:wbem:http://" + host + ":" + httpPort, ServiceURL.LIFETIME_PERMANENT);
		SLP.newServiceAgentClient(settings).register(
				new ServiceInfo(url, language, Scopes.DEFAULT, Attributes.from("(Namespace=" + namespace + ")")));
	}

	public void stop() {
		if (directoryAgent != null) {
			directoryAgent.stop();
		}
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		try {
			Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(exchange.getRequestBody());
			body = answer(request);
		} catch (Exception e) {
			// A request that fails to parse, or any exception other than a CimError while
			// answering, gets a bare HTTP 400 with no body. CIM-XML has a server explain such a
			// rejection in a CIMError header, which this stub never sends.
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().add("Content-Type", "application/xml; charset=\"utf-8\"");
		exchange.getResponseHeaders().add("CIMOperation", "MethodResponse");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** The CIM-XML response document to an IMETHODCALL request. */
	private byte[] answer(Document request) throws Exception {
		Element message = child(request.getDocumentElement(), "MESSAGE");
		Element call = child(child(message, "SIMPLEREQ"), "IMETHODCALL");
		String method = call.getAttribute("NAME");

		Document response = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element cim = append(response, response, "CIM", "CIMVERSION", "2.0", "DTDVERSION", "2.0");
		Element rspMessage = append(response, cim, "MESSAGE", "ID", message.getAttribute("ID"), "PROTOCOLVERSION",
				"1.0");
		Element methodResponse = append(response, append(response, rspMessage, "SIMPLERSP"), "IMETHODRESPONSE",
				"NAME", method);
		try {
			StringBuilder ns = new StringBuilder();
			for (Element n : children(child(call, "LOCALNAMESPACEPATH"), "NAMESPACE")) {
				ns.append(ns.length() == 0 ? "" : "/").append(n.getAttribute("NAME"));
			}
			if (!NAMESPACE.equalsIgnoreCase(ns.toString())) {
				throw new CimError(CIM_ERR_INVALID_NAMESPACE, "Namespace " + ns);
			}
			Map<String, Element> params = new LinkedHashMap<>();
			for (Element p : children(call, "IPARAMVALUE")) {
				params.put(p.getAttribute("NAME"), p);
			}
			Element result = append(response, methodResponse, "IRETURNVALUE");
			invoke(method, params, response, result);
		} catch (CimError e) {
			while (methodResponse.hasChildNodes()) {
				methodResponse.removeChild(methodResponse.getFirstChild());
			}
			append(response, methodResponse, "ERROR", "CODE", String.valueOf(e.code), "DESCRIPTION", e.getMessage());
		}
		StringWriter out = new StringWriter();
		javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.transform(new DOMSource(response), new StreamResult(out));
		return out.toString().getBytes(StandardCharsets.UTF_8);
	}

	private void invoke(String method, Map<String, Element> params, Document doc, Element result) throws CimError {
		switch (method) {
		// GetClass ignores LocalOnly, IncludeQualifiers, IncludeClassOrigin and PropertyList, and
		// always writes only the Key and Association qualifiers. A CIM server returns the class's
		// full qualifiers unless the request asks otherwise.
		case "GetClass":
			writeClass(doc, result, cimClass(className(params.get("ClassName"))));
			break;
		// Of the request's parameters, only ClassName and PropertyList are read here, so
		// DeepInheritance, LocalOnly and IncludeQualifiers change nothing. This is unlike a CIM
		// server, where these flags shape which properties and qualifiers come back.
		case "EnumerateInstances":
			CimClass cimClass = cimClass(className(params.get("ClassName")));
			for (Instance instance : instances) {
				if (instance.cimClass == cimClass) {
					Element named = append(doc, result, "VALUE.NAMEDINSTANCE");
					writeInstanceName(doc, named, instance);
					writeInstance(doc, named, instance, propertyList(params));
				}
			}
			break;
		case "GetInstance":
			writeInstance(doc, result, instance(child(params.get("InstanceName"), "INSTANCENAME")),
					propertyList(params));
			break;
		case "Associators":
			associators(params, doc, result);
			break;
		case "ExecQuery":
			if (!"WQL".equalsIgnoreCase(text(params.get("QueryLanguage")))) {
				throw new CimError(CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED, text(params.get("QueryLanguage")));
			}
			Matcher wql = WQL.matcher(text(params.get("Query")));
			if (!wql.matches()) {
				throw new CimError(CIM_ERR_INVALID_QUERY, text(params.get("Query")));
			}
			CimClass from = cimClass(wql.group(2));
			Set<String> select = "*".equals(wql.group(1)) ? null
					: new HashSet<>(Arrays.asList(wql.group(1).toLowerCase().split("\\s*,\\s*")));
			for (Instance instance : instances) {
				if (instance.cimClass == from && (wql.group(3) == null
						|| wql.group(4).equals(String.valueOf(value(instance, wql.group(3)))))) {
					writeObjectWithPath(doc, result, instance, select);
				}
			}
			break;
		default:
			throw new CimError(CIM_ERR_NOT_SUPPORTED, method);
		}
	}

	/** Instances joined to the object by an association (AssocClass, Role, ResultRole, ResultClass filters). */
	private void associators(Map<String, Element> params, Document doc, Element result) throws CimError {
		Instance object = instance(child(params.get("ObjectName"), "INSTANCENAME"));
		CimClass assocClass = params.containsKey("AssocClass") ? cimClass(className(params.get("AssocClass"))) : null;
		CimClass resultClass = params.containsKey("ResultClass") ? cimClass(className(params.get("ResultClass")))
				: null;
		String role = params.containsKey("Role") ? text(params.get("Role")) : null;
		String resultRole = params.containsKey("ResultRole") ? text(params.get("ResultRole")) : null;
		for (Instance association : instances) {
			if (!association.cimClass.association || assocClass != null && association.cimClass != assocClass) {
				continue;
			}
			for (Map.Entry<String, Object> near : association.values.entrySet()) {
				if (near.getValue() != object || role != null && !role.equalsIgnoreCase(near.getKey())) {
					continue;
				}
				for (Map.Entry<String, Object> far : association.values.entrySet()) {
					Instance other = (Instance) far.getValue();
					if (far != near && (resultRole == null || resultRole.equalsIgnoreCase(far.getKey()))
							&& (resultClass == null || other.cimClass == resultClass)) {
						writeObjectWithPath(doc, result, other, propertyList(params));
					}
				}
			}
		}
	}

	private CimClass cimClass(String name) throws CimError {
		CimClass cimClass = name == null ? null : classes.get(name.toLowerCase());
		if (cimClass == null) {
			throw new CimError(CIM_ERR_NOT_FOUND, "Class " + name);
		}
		return cimClass;
	}

	/** The instance an INSTANCENAME names: its class and every key binding match. */
	private Instance instance(Element instanceName) throws CimError {
		CimClass cimClass = cimClass(instanceName.getAttribute("CLASSNAME"));
		Map<String, String> keys = new LinkedHashMap<>();
		for (Element binding : children(instanceName, "KEYBINDING")) {
			keys.put(binding.getAttribute("NAME").toLowerCase(), binding.getTextContent().trim());
		}
		for (Instance instance : instances) {
			boolean match = instance.cimClass == cimClass && keys.size() == cimClass.keys.size();
			for (String key : cimClass.keys) {
				match &= String.valueOf(value(instance, key)).equals(keys.get(key.toLowerCase()));
			}
			if (match) {
				return instance;
			}
		}
		throw new CimError(CIM_ERR_NOT_FOUND, "Instance " + cimClass.name + keys);
	}

	private static Object value(Instance instance, String property) {
		for (Map.Entry<String, Object> e : instance.values.entrySet()) {
			if (e.getKey().equalsIgnoreCase(property)) {
				return e.getValue();
			}
		}
		return null;
	}

	private static Set<String> propertyList(Map<String, Element> params) {
		Element list = params.get("PropertyList");
		if (list == null || child(list, "VALUE.ARRAY") == null) {
			return null;
		}
		Set<String> names = new HashSet<>();
		for (Element v : children(child(list, "VALUE.ARRAY"), "VALUE")) {
			names.add(v.getTextContent().trim().toLowerCase());
		}
		return names;
	}

	private void writeClass(Document doc, Element parent, CimClass cimClass) {
		Element c = append(doc, parent, "CLASS", "NAME", cimClass.name);
		if (cimClass.association) {
			qualifier(doc, c, "Association");
		}
		for (Map.Entry<String, String> p : cimClass.types.entrySet()) {
			String type = p.getValue();
			Element property = type.equals("ref") ? append(doc, c, "PROPERTY.REFERENCE", "NAME", p.getKey())
					: type.endsWith("[]")
							? append(doc, c, "PROPERTY.ARRAY", "NAME", p.getKey(), "TYPE", type.replace("[]", ""))
							: append(doc, c, "PROPERTY", "NAME", p.getKey(), "TYPE", type);
			if (cimClass.keys.contains(p.getKey())) {
				qualifier(doc, property, "Key");
			}
		}
	}

	private static void qualifier(Document doc, Element parent, String name) {
		append(doc, append(doc, parent, "QUALIFIER", "NAME", name, "TYPE", "boolean"), "VALUE")
				.setTextContent("TRUE");
	}

	private void writeInstance(Document doc, Element parent, Instance instance, Set<String> only) {
		Element i = append(doc, parent, "INSTANCE", "CLASSNAME", instance.cimClass.name);
		for (Map.Entry<String, Object> v : instance.values.entrySet()) {
			if (only != null && !only.contains(v.getKey().toLowerCase())) {
				continue;
			}
			String type = instance.cimClass.types.get(v.getKey());
			if (v.getValue() instanceof Instance) {
				Instance target = (Instance) v.getValue();
				writeInstanceName(doc, append(doc, append(doc, i, "PROPERTY.REFERENCE", "NAME", v.getKey(),
						"REFERENCECLASS", target.cimClass.name), "VALUE.REFERENCE"), target);
			} else if (v.getValue() instanceof String[]) {
				Element array = append(doc, append(doc, i, "PROPERTY.ARRAY", "NAME", v.getKey(), "TYPE",
						type.replace("[]", "")), "VALUE.ARRAY");
				for (String item : (String[]) v.getValue()) {
					append(doc, array, "VALUE").setTextContent(item);
				}
			} else {
				append(doc, append(doc, i, "PROPERTY", "NAME", v.getKey(), "TYPE", type), "VALUE")
						.setTextContent((String) v.getValue());
			}
		}
	}

	private void writeInstanceName(Document doc, Element parent, Instance instance) {
		Element name = append(doc, parent, "INSTANCENAME", "CLASSNAME", instance.cimClass.name);
		for (String key : instance.cimClass.keys) {
			Element binding = append(doc, name, "KEYBINDING", "NAME", key);
			Object value = instance.values.get(key);
			if (value instanceof Instance) {
				writeInstanceName(doc, append(doc, binding, "VALUE.REFERENCE"), (Instance) value);
			} else {
				append(doc, binding, "KEYVALUE", "VALUETYPE", "string").setTextContent((String) value);
			}
		}
	}

	private void writeObjectWithPath(Document doc, Element parent, Instance instance, Set<String> only) {
		Element object = append(doc, parent, "VALUE.OBJECTWITHPATH");
		Element path = append(doc, object, "INSTANCEPATH");
		Element nsPath = append(doc, path, "NAMESPACEPATH");
		append(doc, nsPath, "HOST").setTextContent(host + ":" + server.getAddress().getPort());
		Element local = append(doc, nsPath, "LOCALNAMESPACEPATH");
		for (String n : NAMESPACE.split("/")) {
			append(doc, local, "NAMESPACE", "NAME", n);
		}
		writeInstanceName(doc, path, instance);
		writeInstance(doc, object, instance, only);
	}

	private static String className(Element param) {
		Element name = param == null ? null : child(param, "CLASSNAME");
		return name == null ? null : name.getAttribute("NAME");
	}

	private static String text(Element param) {
		return param == null ? null : param.getTextContent().trim();
	}

	private static Element append(Document doc, org.w3c.dom.Node parent, String tag, String... attributes) {
		Element e = doc.createElement(tag);
		for (int i = 0; i < attributes.length; i += 2) {
			e.setAttribute(attributes[i], attributes[i + 1]);
		}
		parent.appendChild(e);
		return e;
	}

	private static Element child(Element parent, String tag) {
		List<Element> list = children(parent, tag);
		return list.isEmpty() ? null : list.get(0);
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<>();
		for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && tag.equals(n.getNodeName())) {
				list.add((Element) n);
			}
		}
		return list;
	}

	public static void main(String[] args) throws Exception {
		String[] a = Arrays.copyOf(args, 5);
		SmisCimom cimom = new SmisCimom(a[0] == null ? "127.0.0.1" : a[0], a[2] == null ? "admin" : a[2],
				a[3] == null ? "secret" : a[3]);
		int port = cimom.start(a[1] == null ? 15988 : Integer.parseInt(a[1]));
		if (a[4] != null) {
			// the language SmisSession.findWBEMServices asks in (Locale.CHINA)
			cimom.registerSlp(Integer.parseInt(a[4]), "zh-CN");
		}
		System.out.println("CIMOM http://" + cimom.host + ":" + port + "/cimom namespace " + NAMESPACE
				+ (a[4] == null ? "" : ", SLP directory agent on port " + a[4]));
	}
}
