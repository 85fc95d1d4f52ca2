/*
 * Holds the outcome of a port relationship scan as two maps. Both maps are stored and returned as
 * the same references the caller passed in, so changing a returned map changes this result.
 */
package uyun.hawk.discovery.action.protocol.api;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 端口关系发现结果：本地端口到远端地址的映射，以及进程到端口的映射.
 */
public class NetstatScanResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, List<String>> sourceTargetMap;

    private final Map<String, Set<String>> pidPortMap;

    /**
     * Neither map is copied or checked. A null map is kept, returned by its getter and printed as
     * "null".
     */
    public NetstatScanResult(Map<String, List<String>> sourceTargetMap, Map<String, Set<String>> pidPortMap) {
        this.sourceTargetMap = sourceTargetMap;
        this.pidPortMap = pidPortMap;
    }

    public Map<String, List<String>> getSourceTargetMap() {
        return sourceTargetMap;
    }

    public Map<String, Set<String>> getPidPortMap() {
        return pidPortMap;
    }

    @Override
    public String toString() {
        return "sourceTargetMap=" + sourceTargetMap + ", pidPortMap=" + pidPortMap;
    }
}
