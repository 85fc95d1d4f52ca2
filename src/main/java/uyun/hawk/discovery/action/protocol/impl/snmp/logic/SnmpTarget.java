/*
 * Holds one SNMP agent's address, version, timeout, retries and either a community or a v3 USM
 * user, and builds a fresh SNMP4J Target from them on each toTarget call. The community
 * constructor leaves user null, while the v3 constructor always builds a UsmUser; toTarget picks a
 * UserTarget whenever a user exists. Neither constructor sets the version, which stays V2C until
 * setVersion is called, so the setters must run before toTarget.
 */
package uyun.hawk.discovery.action.protocol.impl.snmp.logic;

import org.snmp4j.AbstractTarget;
import org.snmp4j.CommunityTarget;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;

import uyun.hawk.discovery.action.protocol.impl.snmp.entity.AuthProtocol;
import uyun.hawk.discovery.action.protocol.impl.snmp.entity.SnmpVersion;

/**
 * Snmp代理：地址、版本、超时与团体名或v3用户
 */
public class SnmpTarget {
	private final String ip;
	/**
	 * The standard SNMP agent port, used until setPort is called.
	 */
	private int port = 161;
	private SnmpVersion version = SnmpVersion.V2C;
	private int timeout;
	private int retryTime;
	private String community;
	private SecurityLevel securityLevel;
	// v3 only
	private UsmUser user;

	public SnmpTarget(String ip, String community) {
		this.ip = ip;
		this.community = community;
	}

	/**
	 * v3: the auth settings are used from authNoPriv on, the privacy settings only for authPriv.
	 */
	public SnmpTarget(String ip, SecurityLevel securityLevel, String securityUser, AuthProtocol authProtocol,
			String authPassword, String privProtocol, String privPassword) {
		this.ip = ip;
		this.securityLevel = securityLevel;
		OID auth = null;
		OctetString authPass = null;
		OID priv = null;
		OctetString privPass = null;
		// noAuthNoPriv leaves auth and priv null, authNoPriv sets auth only, and authPriv sets
		// both; authProtocol must be non-null from authNoPriv on.
		if (securityLevel != SecurityLevel.noAuthNoPriv) {
			auth = authProtocol.getOID();
			authPass = new OctetString(authPassword);
		}
		if (securityLevel == SecurityLevel.authPriv) {
			// Example: aes gives PrivAES128 and des gives PrivDES; any other name, null included,
			// throws before the user is built.
			if ("DES".equalsIgnoreCase(privProtocol)) {
				priv = PrivDES.ID;
			} else if ("AES".equalsIgnoreCase(privProtocol)) {
				priv = PrivAES128.ID;
			} else {
				throw new IllegalArgumentException(String.format("不存在的PrivProtocol值[%s]", privProtocol));
			}
			privPass = new OctetString(privPassword);
		}
		this.user = new UsmUser(new OctetString(securityUser), auth, authPass, priv, privPass);
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setVersion(SnmpVersion version) {
		this.version = version;
	}

	public void setRetryTime(int retryTime) {
		this.retryTime = retryTime;
	}

	public void setPort(int port) {
		this.port = port;
	}

	UsmUser getUser() {
		return user;
	}

	boolean isV1() {
		return version == SnmpVersion.V1;
	}

	Target toTarget() {
		AbstractTarget target;
		if (user != null) {
			UserTarget userTarget = new UserTarget();
			userTarget.setSecurityName(user.getSecurityName());
			// securityLevel is non-null here because only the v3 constructor sets user, and it
			// sets securityLevel too.
			userTarget.setSecurityLevel(securityLevel.getSnmpValue());
			target = userTarget;
		} else {
			CommunityTarget communityTarget = new CommunityTarget();
			communityTarget.setCommunity(new OctetString(community));
			target = communityTarget;
		}
		target.setAddress(new UdpAddress(ip + "/" + port));
		target.setVersion(version.getId());
		target.setTimeout(timeout);
		target.setRetries(retryTime);
		return target;
	}

	@Override
	public String toString() {
		return ip + "/" + port;
	}
}
