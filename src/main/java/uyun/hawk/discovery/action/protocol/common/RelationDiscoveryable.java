/*
 * Declares a single method that returns a NetstatScanResult for the implementing type.
 */
package uyun.hawk.discovery.action.protocol.common;

import uyun.hawk.discovery.action.protocol.api.NetstatScanResult;

public interface RelationDiscoveryable {

    NetstatScanResult discoveryPortRelation();

}
