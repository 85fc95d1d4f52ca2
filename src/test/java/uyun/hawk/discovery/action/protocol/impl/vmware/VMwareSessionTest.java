/*
 * Tests the VMware session over https, with user and pass, against a vCenter simulator on port
 * 18989. It reads the simulator's inventory: one datacenter, one cluster of three hosts, one
 * standalone host, four VMs and a local datastore. Hosts from the cluster and from the standalone
 * resource are combined, so the per-host VM counts can be summed and compared with the
 * inventory-wide list. A port freed right after binding checks that connect fails.
 */
package uyun.hawk.discovery.action.protocol.impl.vmware;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.mo.ClusterComputeResource;
import com.vmware.vim25.mo.ComputeResource;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ManagedEntity;

import uyun.hawk.discovery.action.protocol.api.Protocol;

/** Job 26: govmomi's vCenter simulator (stubs/vcsim), started by .ci/parts/hypervisors.sh on 127.0.0.1:18989. */
class VMwareSessionTest {
    static final String HOST = System.getProperty("vcsim.host", "127.0.0.1");

    static VMwareSession session(int port) {
        Protocol protocol = new Protocol();
        protocol.setField("protocol", "https");
        protocol.setField("ip", HOST);
        protocol.setField("port", port);
        protocol.setField("user", "user");
        protocol.setField("password", "pass");
        return (VMwareSession) new VMwareSessionFactory().createSession(protocol);
    }

    /**
     * Sorting by name makes comparisons independent of the order in which the server returns
     * entities.
     */
    static List<String> names(List<? extends ManagedEntity> entities) {
        return entities.stream().map(ManagedEntity::getName).sorted().collect(Collectors.toList());
    }

    @Test
    void readsSimulatorInventory() throws Exception {
        VMwareSession session = session(18989);
        session.connect();
        try {
            assertEquals(List.of("DC0"), names(session.getDatacenters()));
            List<ClusterComputeResource> clusters = session.getClusters();
            assertEquals(List.of("DC0_C0"), names(clusters));
            // Copied into a mutable list because the standalone host is appended below.
            List<HostSystem> hosts = new ArrayList<>(session.getClusterHosts(clusters.get(0)));
            assertEquals(List.of("DC0_C0_H0", "DC0_C0_H1", "DC0_C0_H2"), names(hosts));
            List<ComputeResource> standalone = session.getStandaloneHosts();
            assertEquals(List.of("DC0_H0"), names(standalone));
            // Takes the first host of the standalone compute resource.
            hosts.add(standalone.get(0).getHosts()[0]);
            int vmsOnHosts = 0;
            for (HostSystem host : hosts) {
                vmsOnHosts += session.getVirtualMachines(host).size();
                assertEquals(List.of("LocalDS_0"), names(session.getHostStorages(host)));
            }
            assertEquals(4, session.getVirtualMachines().size());
            // Every VM sits on one of the four hosts, so the per-host counts must add up to the
            // total of four.
            assertEquals(vmsOnHosts, session.getVirtualMachines().size());
            // The first VM's devices must include at least one VirtualDisk.
            assertTrue(session.getVmDevices(session.getVirtualMachines().get(0)).stream().anyMatch(VirtualDisk.class::isInstance));
        } finally {
            session.disconnect();
        }
    }

    @Test
    void closedPortFails() throws IOException {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // With nothing listening, connect throws UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, () -> session(closedPort).connect());
    }
}
