/*
 * Opens a libvirt connection for a session. connect() builds the URL from the protocol's IP, while
 * connect(String) takes the URL as given. Both store it in connectUrl before delegating to
 * super.connect(), and doConnect reads it to open the Connect that getConnect returns.
 */
package uyun.hawk.discovery.action.protocol.impl.libvirt;

import org.libvirt.Connect;
import org.libvirt.LibvirtException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uyun.hawk.discovery.action.protocol.spi.AbstractSession;
import uyun.hawk.discovery.common.util.ErrorUtil;

public class LibvirtSession extends AbstractSession<LibvirtProtocol> {
	private static final Logger logger = LoggerFactory.getLogger(LibvirtSession.class);

	private Connect connect;

	private String connectUrl;

	public LibvirtSession(LibvirtProtocol protocol) {
		super(protocol);
	}

	public Connect getConnect() {
		return this.connect;
	}

	@Override
	public void connect() {
		this.connectUrl = "qemu+tcp://" + getParams().getIp() + "/system";

		super.connect();
	}

	public void connect(String url) {
		this.connectUrl = url;

		super.connect();
	}

	protected void doConnect() {
		try {
			// The true flag opens the connection read-only. A LibvirtException is wrapped, with
			// its cause kept, in UnsupportedOperationException.
			this.connect = new Connect(this.connectUrl, true);
		} catch (LibvirtException e) {
			throw new UnsupportedOperationException(e);
		}
	}

	protected void doDisconnect() {
		// Nothing is closed when no Connect was opened or the session reports that it is not
		// connected.
		if (this.connect == null || !isConnected())
			return;
		try {
			this.connect.close();
		} catch (LibvirtException e) {
			ErrorUtil.logWarn(logger, String.format("关闭Libvirt会话失败[%s]", getParams()), e);
		}
	}
}
