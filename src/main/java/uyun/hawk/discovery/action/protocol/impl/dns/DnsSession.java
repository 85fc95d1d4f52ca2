/*
 * Checks whether a DNS server answers a lookup. ping passes the session's DnsProtocol to a static,
 * class-locked helper, so queries from every session run one at a time through one shared
 * DNSClient.
 */
package uyun.hawk.discovery.action.protocol.impl.dns;

import java.net.PortUnreachableException;
import java.net.SocketTimeoutException;

import uyun.hawk.discovery.action.protocol.spi.AbstractSession;
import uyun.hawk.discovery.common.util.ErrorUtil;

public class DnsSession extends AbstractSession<DnsProtocol>{

    private static DNSClient client;
    
    public DnsSession(DnsProtocol protocol) {
        super(protocol);
    }

    @Override
    protected void doConnect() {
    }

    @Override
    protected void doDisconnect() {
    }

    public int ping(String domainName) {
        return pingInner(getParams(), domainName);
    }
    
    /**
     * dns客户端当前不支持并发
     */
    private synchronized static int pingInner(DnsProtocol protocol, String domainName) {
        if (client == null) {
            client = new DNSClient();
        }
        try {
            int rcode = client.query(protocol.getIp(), protocol.getPort(), protocol.getTimeout(), domainName);
            // Response code 0 maps to 1 and other codes pass through unchanged; a timeout or an
            // unreachable port gives 0, so 0 means no answer.
            if (rcode == 0) {
                return 1;
            } else {
                return rcode;
            }
        } catch (SocketTimeoutException e) {
            return 0;
        } catch (PortUnreachableException e) {
            return 0;
        } catch (Throwable e) {
            // Any other failure, including an id or query-flag mismatch from DNSClient, is
            // rethrown through ErrorUtil with the cause passed along.
            throw ErrorUtil.createError(IllegalArgumentException.class, "查询DNS信息失败", e);
        }
    }
}
