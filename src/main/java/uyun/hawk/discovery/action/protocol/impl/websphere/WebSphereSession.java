/*
 * A WebSphere session whose connect and disconnect hooks do nothing; its parameters are handed
 * straight to AbstractSession.
 */
package uyun.hawk.discovery.action.protocol.impl.websphere;

import uyun.hawk.discovery.action.protocol.spi.AbstractSession;

public class WebSphereSession extends AbstractSession<WebSphereProtocol> {

	public WebSphereSession(WebSphereProtocol params) {
		super(params);
	}

	@Override
	protected void doConnect() {
	}

	@Override
	protected void doDisconnect() {
	}
}
