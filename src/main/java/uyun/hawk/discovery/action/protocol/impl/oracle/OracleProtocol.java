/*
 * Configures an Oracle JDBC connection on top of JdbcProtocol, adding port, instance name,
 * credentials and a connection type that is either "serviceName" or "SID". The type selects which
 * DBUtil URL builder applies: DBINFO_ORACLE for service names and DBINFO_ORACLE_SID for SIDs. The
 * URL is fixed at construction, but getUrl rebuilds it from ip, port, sid and type whenever the
 * stored URL is null or empty. FIELD_IP and FIELD_URL are inherited, and FIELD_URL is not in the
 * metadata list.
 */
package uyun.hawk.discovery.action.protocol.impl.oracle;

import java.util.ArrayList;
import java.util.List;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadata;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataEnum;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataNumber;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataText;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.impl.jdbc.DBUtil;
import uyun.hawk.discovery.action.protocol.impl.jdbc.JdbcProtocol;

public class OracleProtocol extends JdbcProtocol {
	private static final long serialVersionUID = 1L;

	public final static ProtocolMetadata PROTOCOL;

	public final static ProtocolFieldMetadata FIELD_PORT = new ProtocolFieldMetadataNumber("port", "端口", false, DBUtil.DBINFO_ORACLE.getPort(), 1, 65000);
	public final static ProtocolFieldMetadata FIELD_SID = new ProtocolFieldMetadataText("sid", "实例名", false, "orcl", 128, false);
	public final static ProtocolFieldMetadata FIELD_USER = new ProtocolFieldMetadataText("username", "用户名", false, "monitor", 128, false);
	public final static ProtocolFieldMetadata FIELD_PASSWORD = new ProtocolFieldMetadataText("password", "密码", false, "monitor", 128, true);
	public final static ProtocolFieldMetadata FIELD_TYPE = new ProtocolFieldMetadataEnum("connectType", "连接方式", "serviceName", new String[]{"serviceName","SID"});
	
	static {
		List<ProtocolFieldMetadata> fields = new ArrayList<ProtocolFieldMetadata>();
		// FIELD_IP is declared in JdbcProtocol, not here.
		fields.add(FIELD_IP);
		fields.add(FIELD_PORT);
		fields.add(FIELD_SID);
		fields.add(FIELD_USER);
		fields.add(FIELD_PASSWORD);
		fields.add(FIELD_TYPE);
		PROTOCOL = new ProtocolMetadata("oracle", "Oracle", fields);
	}

	public OracleProtocol(Protocol copy) {
		super(copy);
	}

	public OracleProtocol(String ip, String sid, String user, String password,String type) {
		// The super call has to come first, so the service-name URL is built before the type is
		// checked, always with the default port.
		super(ip, DBUtil.DBINFO_ORACLE.getDriver(), user, password, DBUtil.DBINFO_ORACLE.createUrl(ip, ((Number) FIELD_PORT.getDefaultValue()).intValue(), sid));
		// The comparison is case-sensitive: any other type value, including null, keeps the
		// service-name URL.
		if ("SID".equals(type)) {
			setField(FIELD_URL.getCode(), DBUtil.DBINFO_ORACLE_SID.createUrl(ip, ((Number) FIELD_PORT.getDefaultValue()).intValue(), sid));
		}
		setCode(PROTOCOL.getCode());
		setField(FIELD_IP.getCode(), ip);
		setField(FIELD_PORT.getCode(), ((Number) FIELD_PORT.getDefaultValue()).intValue());
		setField(FIELD_SID.getCode(), sid);
		setField(FIELD_USER.getCode(), user);
		setField(FIELD_PASSWORD.getCode(), password);
		setField(FIELD_TYPE.getCode(), type);
	}
	
	@Override
	public String getDriver() {
		// Always returns the Oracle driver from DBUtil, whatever driver value super stored.
		return DBUtil.DBINFO_ORACLE.getDriver();
	}
	
	@Override
	public String getIp() {
		return checkFieldString(FIELD_IP.getCode());
	}
	
	@Override
	public String getUrl() {
		String value = getFieldString(FIELD_URL.getCode());
		String type = getFieldString(FIELD_TYPE.getCode());
		// An empty string counts as missing. For example, a copied protocol with ip, sid "orcl",
		// type "SID" and no url gets DBINFO_ORACLE_SID.createUrl(ip, default port, "orcl").
		if (value == null || value.isEmpty()) {
			if("SID".equals(type)){				
				return DBUtil.DBINFO_ORACLE_SID.createUrl(getIp(), getPort(), getSid());
			}else{
			 return DBUtil.DBINFO_ORACLE.createUrl(getIp(), getPort(), getSid());
			}
		}
		return value;
	}
	
	@Override
	public String getUsername() {
		return checkFieldString(FIELD_USER.getCode());
	}
	
	@Override
	public String getPassword() {
		return checkFieldString(FIELD_PASSWORD.getCode());
	}

	public int getPort() {
		// With no port field present, this returns the DBUtil Oracle default port.
		return getFieldInteger(FIELD_PORT.getCode(), ((Number) FIELD_PORT.getDefaultValue()).intValue());
	}

	public String getSid() {
		return checkFieldString(FIELD_SID.getCode());
	}
}
