package uyun.hawk.discovery.action.protocol.impl.snmp.logic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.RetrievalEvent;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;
import org.snmp4j.util.TreeEvent;
import org.snmp4j.util.TreeListener;
import org.snmp4j.util.TreeUtils;

import uyun.hawk.discovery.action.protocol.impl.snmp.entity.SnmpOID;
import uyun.hawk.discovery.action.protocol.impl.snmp.entity.SnmpRow;
import uyun.hawk.discovery.action.protocol.impl.snmp.entity.SnmpTable;
import uyun.hawk.discovery.action.protocol.impl.snmp.entity.SnmpValue;
import uyun.hawk.discovery.action.protocol.impl.snmp.entity.SnmpVarBind;
import uyun.hawk.discovery.action.protocol.impl.snmp.error.SnmpException;

/**
 * Snmp请求：每次调用打开一个UDP会话，用完关闭。
 */
public class Snmp {
	private static final SecurityProtocols SECURITY_PROTOCOLS = SecurityProtocols.getInstance().addDefaultProtocols();

	private Snmp() {
	}

	public static SnmpVarBind get(SnmpTarget target, SnmpOID oid) throws SnmpException {
		return get(target, new SnmpOID[] { oid })[0];
	}

	/**
	 * A v2c/v3 agent answers a missing OID with noSuchObject or noSuchInstance (a null SnmpValue).
	 * A v1 agent refuses the whole request with noSuchName instead: that OID gets a binding
	 * without value and the rest are asked again.
	 */
	public static SnmpVarBind[] get(SnmpTarget target, SnmpOID[] oids) throws SnmpException {
		SnmpVarBind[] result = new SnmpVarBind[oids.length];
		List<Integer> pending = new ArrayList<>();
		for (int i = 0; i < oids.length; i++) {
			pending.add(i);
		}
		Target snmpTarget = target.toTarget();
		org.snmp4j.Snmp snmp = open(target);
		try {
			while (!pending.isEmpty()) {
				PDU pdu = DefaultPDUFactory.createPDU(snmpTarget, PDU.GET);
				for (int i : pending) {
					pdu.add(new VariableBinding(oids[i].getOID()));
				}
				PDU response = send(snmp, snmpTarget, target, pdu);
				if (response.getErrorStatus() == PDU.noSuchName && response.getErrorIndex() > 0) {
					int missing = pending.remove(response.getErrorIndex() - 1);
					result[missing] = new SnmpVarBind(oids[missing]);
					continue;
				}
				checkStatus(target, response);
				for (int k = 0; k < pending.size(); k++) {
					VariableBinding vb = response.get(k);
					result[pending.get(k)] = new SnmpVarBind(vb.getOid(), vb.getVariable());
				}
				pending.clear();
			}
		} finally {
			close(snmp);
		}
		return result;
	}

	/**
	 * Null when nothing follows the OID (endOfMibView, or noSuchName from a v1 agent).
	 */
	public static SnmpVarBind getNext(SnmpTarget target, SnmpOID oid) throws SnmpException {
		Target snmpTarget = target.toTarget();
		org.snmp4j.Snmp snmp = open(target);
		try {
			PDU pdu = DefaultPDUFactory.createPDU(snmpTarget, PDU.GETNEXT);
			pdu.add(new VariableBinding(oid.getOID()));
			PDU response = send(snmp, snmpTarget, target, pdu);
			if (response.getErrorStatus() == PDU.noSuchName) {
				return null;
			}
			checkStatus(target, response);
			VariableBinding vb = response.get(0);
			if (vb.isException()) {
				return null;
			}
			return new SnmpVarBind(vb.getOid(), vb.getVariable());
		} finally {
			close(snmp);
		}
	}

	/**
	 * Every binding below the OID, in order (GETBULK, or GETNEXT for v1).
	 */
	public static SnmpVarBind[] walk(SnmpTarget target, SnmpOID oid) throws SnmpException {
		WalkListener listener = new WalkListener();
		org.snmp4j.Snmp snmp = open(target);
		try {
			synchronized (listener) {
				new TreeUtils(snmp, createPDUFactory(target)).walk(target.toTarget(), new OID[] { oid.getOID() }, null,
						listener);
				while (!listener.isFinished()) {
					listener.wait();
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new SnmpException("SNMP请求被中断：" + target, e);
		} finally {
			close(snmp);
		}
		List<SnmpVarBind> result = new ArrayList<>();
		for (TreeEvent event : listener.events) {
			checkEvent(target, event);
			for (VariableBinding vb : event.getVariableBindings()) {
				result.add(new SnmpVarBind(vb.getOid(), vb.getVariable()));
			}
		}
		return result.toArray(new SnmpVarBind[0]);
	}

	/**
	 * One row per instance found under any of the columns; a column missing in a row has a null
	 * value.
	 */
	public static SnmpTable walkTable(SnmpTarget target, SnmpOID[] columns) throws SnmpException {
		OID[] oids = new OID[columns.length];
		for (int i = 0; i < columns.length; i++) {
			oids[i] = columns[i].getOID();
		}
		org.snmp4j.Snmp snmp = open(target);
		try {
			List<TableEvent> events = new TableUtils(snmp, createPDUFactory(target)).getTable(target.toTarget(), oids,
					null, null);
			SnmpTable table = new SnmpTable(columns);
			for (TableEvent event : events) {
				if (!checkEvent(target, event)) {
					break;
				}
				VariableBinding[] vbs = event.getColumns();
				SnmpValue[] values = new SnmpValue[vbs.length];
				for (int i = 0; i < vbs.length; i++) {
					values[i] = new SnmpValue(vbs[i] == null ? null : vbs[i].getVariable());
				}
				table.addRow(new SnmpRow(new SnmpOID(event.getIndex()), values));
			}
			return table;
		} finally {
			close(snmp);
		}
	}

	private static DefaultPDUFactory createPDUFactory(SnmpTarget target) {
		return new DefaultPDUFactory(target.isV1() ? PDU.GETNEXT : PDU.GETBULK);
	}

	/**
	 * Its own USM per session, so v3 users of different targets do not meet.
	 */
	private static org.snmp4j.Snmp open(SnmpTarget target) throws SnmpException {
		try {
			USM usm = new USM(SECURITY_PROTOCOLS, new OctetString(MPv3.createLocalEngineID()), 0);
			if (target.getUser() != null) {
				usm.addUser(target.getUser());
			}
			MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
			dispatcher.addMessageProcessingModel(new MPv1());
			dispatcher.addMessageProcessingModel(new MPv2c());
			dispatcher.addMessageProcessingModel(new MPv3(usm));
			org.snmp4j.Snmp snmp = new org.snmp4j.Snmp(dispatcher, new DefaultUdpTransportMapping());
			snmp.listen();
			return snmp;
		} catch (IOException e) {
			throw new SnmpException("SNMP会话创建失败：" + e.getMessage(), e);
		}
	}

	private static void close(org.snmp4j.Snmp snmp) {
		try {
			snmp.close();
		} catch (IOException e) {
			// the request is done; a failed close loses nothing
		}
	}

	private static PDU send(org.snmp4j.Snmp snmp, Target snmpTarget, SnmpTarget target, PDU pdu)
			throws SnmpException {
		ResponseEvent event;
		try {
			event = snmp.send(pdu, snmpTarget);
		} catch (IOException e) {
			throw new SnmpException("SNMP请求发送失败：" + target + "，" + e.getMessage(), e);
		}
		PDU response = event.getResponse();
		if (event.getError() != null) {
			throw new SnmpException("SNMP请求失败：" + target + "，" + event.getError().getMessage(), event.getError());
		}
		if (response == null) {
			throw new SnmpException("SNMP请求超时：" + target);
		}
		if (response.getType() == PDU.REPORT) {
			throw new SnmpException("SNMP代理拒绝请求：" + target + "，报告" + response.getVariableBindings());
		}
		return response;
	}

	private static void checkStatus(SnmpTarget target, PDU response) throws SnmpException {
		if (response.getErrorStatus() != PDU.noError) {
			throw new SnmpException("SNMP代理返回错误：" + target + "，" + response.getErrorStatusText());
		}
	}

	/**
	 * False at the end of a v1 agent's MIB (noSuchName), which ends the walk as endOfMibView does.
	 */
	private static boolean checkEvent(SnmpTarget target, RetrievalEvent event) throws SnmpException {
		if (target.isV1() && event.getStatus() == PDU.noSuchName) {
			return false;
		}
		if (event.getStatus() == RetrievalEvent.STATUS_TIMEOUT) {
			throw new SnmpException("SNMP请求超时：" + target);
		}
		if (event.isError()) {
			throw new SnmpException("SNMP请求失败：" + target + "，" + event.getErrorMessage(), event.getException());
		}
		return true;
	}

	/**
	 * Keeps the events up to the first finish. SNMP4J's own synchronous getSubtree is not used:
	 * at the end of a v1 agent's MIB it finishes twice (the end, then noSuchName) and the second
	 * event lands in the list while the caller reads it.
	 */
	private static class WalkListener implements TreeListener {
		private final List<TreeEvent> events = new ArrayList<>();
		private boolean finished;

		@Override
		public synchronized boolean next(TreeEvent event) {
			events.add(event);
			return true;
		}

		@Override
		public synchronized void finished(TreeEvent event) {
			if (!finished) {
				events.add(event);
				finished = true;
				notifyAll();
			}
		}

		@Override
		public synchronized boolean isFinished() {
			return finished;
		}
	}
}
