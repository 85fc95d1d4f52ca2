/*
 * Runs SNMP GET, GETNEXT, subtree walks and multi-column table walks against one device, all
 * through the static Snmp helpers. Connection details come from the session's protocol parameters
 * and are turned into an SnmpTarget on the first request, then reused. Every SnmpException is
 * logged at debug level and rethrown as UnsupportedOperationException, so callers handle only that
 * type. check and both assertEquals variants build on the single-OID get.
 */
package uyun.hawk.discovery.action.protocol.impl.snmp;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uyun.hawk.discovery.action.protocol.impl.snmp.entity.SnmpOID;
import uyun.hawk.discovery.action.protocol.impl.snmp.entity.SnmpTable;
import uyun.hawk.discovery.action.protocol.impl.snmp.entity.SnmpValue;
import uyun.hawk.discovery.action.protocol.impl.snmp.entity.SnmpVarBind;
import uyun.hawk.discovery.action.protocol.impl.snmp.entity.SnmpVersion;
import uyun.hawk.discovery.action.protocol.impl.snmp.error.SnmpException;
import uyun.hawk.discovery.action.protocol.impl.snmp.logic.Snmp;
import uyun.hawk.discovery.action.protocol.impl.snmp.logic.SnmpTarget;
import uyun.hawk.discovery.action.protocol.spi.AbstractSession;

public class SnmpSession extends AbstractSession<SnmpProtocol> {
	private static final Logger logger = LoggerFactory.getLogger(SnmpSession.class);
	/**
	 * Null until getTarget builds it from the parameters; every later request reuses this
	 * instance.
	 */
	private SnmpTarget target;

	public SnmpSession(SnmpProtocol protocol) {
		super(protocol);
	}

	/**
	 * Lets callers probe support: a missing binding or a null-typed value becomes an
	 * UnsupportedOperationException instead of a return value.
	 */
	public SnmpValue check(String oid) {
		SnmpValue value = get(oid);
		if (value == null || value.isNull()) {
			throw new UnsupportedOperationException("目标不支持OID：" + oid);
		}
		return value;
	}

	/**
	 * A missing or null-typed value gives false, but SNMP errors raised inside get still propagate
	 * as UnsupportedOperationException.
	 */
	public boolean assertEquals(String oid, String expectedValue) {
		SnmpValue value = get(oid);
		if (value == null || value.isNull()) {
			return false;
		}
		return value.getText().equals(expectedValue);
	}

	/**
	 * Both the type code and the text must match; a right text with another type gives false.
	 */
	public boolean assertEquals(String oid, String expectedValue, int valueType) {
		SnmpValue value = get(oid);
		if (value == null || value.isNull()) {
			return false;
		}
		return value.getType() == valueType && value.getText().equals(expectedValue);
	}

	/**
	 * Returns null when Snmp.get yields no binding; a binding holding a null-typed value is
	 * returned unchanged, so callers must test isNull.
	 */
	public SnmpValue get(String oid) {
		try {
			SnmpVarBind result = Snmp.get(getTarget(), new SnmpOID(oid));
			if (result == null) {
				return null;
			}
			return result.getValue();
		} catch (SnmpException e) {
			throw processSnmpException(e);
		}
	}

	public SnmpVarBind[] get(List<String> oids) {
		try {
			// Strings are converted in list order; an empty list sends an empty request array.
			SnmpOID[] requests = new SnmpOID[oids.size()];
			for (int i = 0; i < oids.size(); i++) {
				requests[i] = new SnmpOID(oids.get(i));
			}
			return Snmp.get(getTarget(), requests);
		} catch (SnmpException e) {
			throw processSnmpException(e);
		}
	}

	public SnmpVarBind getNext(String oid) {
		return getNext(new SnmpOID(oid));
	}

	/**
	 * 获取第一个子节点的值
	 */
	public SnmpVarBind getFirstChild(String oid) {
		// GETNEXT returns whatever object follows oid in the tree, which may lie outside it, so
		// the result is kept only when request.isChild accepts its OID; otherwise null.
		SnmpOID request = new SnmpOID(oid);
		SnmpVarBind vb = this.getNext(request);
		if (vb == null) return null;
		if(!request.isChild(vb.getOid())) return null;
		return vb;
	}

	public SnmpVarBind getNext(SnmpOID oid) {
		try {
			return Snmp.getNext(getTarget(), oid);
		} catch (SnmpException e) {
			throw processSnmpException(e);
		}
	}

	public SnmpVarBind[] walk(String oid) {
		try {
			return Snmp.walk(getTarget(), new SnmpOID(oid));
		} catch (SnmpException e) {
			throw processSnmpException(e);
		}
	}

	/**
	 * Each string becomes one requested column, in list order, of the returned SnmpTable.
	 */
	public SnmpTable walk(List<String> oids) throws SnmpException {
		try {
			SnmpOID[] requests = new SnmpOID[oids.size()];
			for (int i = 0; i < oids.size(); i++) {
				requests[i] = new SnmpOID(oids.get(i));
			}
			return Snmp.walkTable(getTarget(), requests);
		} catch (SnmpException e) {
			throw processSnmpException(e);
		}
	}

	/**
	 * The stack trace is logged only when debug is enabled; the returned exception keeps just the
	 * message and is thrown by the caller.
	 */
	private UnsupportedOperationException processSnmpException(SnmpException e) {
		if (logger.isDebugEnabled()) {
			logger.debug("SNMP异常", e);
		}
		return new UnsupportedOperationException(e.getMessage());
	}

	private SnmpTarget getTarget() {
		if (target == null) {
			// V3 targets carry the user-based security fields; any other version uses the
			// community string.
			if (this.getParams().isV3()) {
				target = new SnmpTarget(this.getParams().getIp(), this.getParams().getSecurityLevel(),
										this.getParams().getSecurityUser(), this.getParams().getAuthProtocol(),
										this.getParams().getAuthPassword(), this.getParams().getPrivProtocol(),
										this.getParams().getPrivPassword());
			} else {
				target = new SnmpTarget(this.getParams().getIp(), this.getParams().getCommunity());
			}
			target.setTimeout(this.getParams().getTimeout());
			// The version name must match an SnmpVersion constant ignoring case, otherwise the
			// first request fails with IllegalArgumentException.
			target.setVersion(SnmpVersion.checkByName(this.getParams().getVersion()));
			target.setRetryTime(this.getParams().getRetries());
			target.setPort(this.getParams().getPort());
		}
		return target;
	}

	/**
	 * Nothing to open or close: every operation goes straight through Snmp with the cached target.
	 */
	@Override
	protected void doConnect() {

	}

	@Override
	protected void doDisconnect() {

	}

}
