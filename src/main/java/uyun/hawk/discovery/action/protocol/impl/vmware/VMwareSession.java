/*
 * Holds a live connection to a VMware SDK endpoint and answers inventory queries over it.
 * doConnect first probes the TCP port, then logs in and builds a navigator rooted at the inventory
 * root folder. The query methods either search through that navigator or ask a passed-in entity
 * for its children, and each result goes through array2List, which turns a possibly null array
 * into a typed list. Queries therefore need a prior successful connect; after doDisconnect the
 * navigator is gone, so navigator-based searches fail with a wrapped RuntimeException.
 */
package uyun.hawk.discovery.action.protocol.impl.vmware;

import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.mo.ClusterComputeResource;
import com.vmware.vim25.mo.ComputeResource;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualMachine;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import uyun.hawk.discovery.action.protocol.spi.AbstractSession;
import uyun.hawk.discovery.common.net.NetUtil;
import uyun.hawk.discovery.common.util.ErrorUtil;

public class VMwareSession extends AbstractSession<VMwareProtocol> {

	/**
	 * The login handle is kept so doDisconnect can log out, and the navigator is built from its
	 * root folder.
	 */
	private ServiceInstance serivceInst;
	private InventoryNavigator navigator;

	public VMwareSession(VMwareProtocol params) {
		super(params);
	}

	@Override
	protected void doConnect() {
		VMwareProtocol protocol = getParams();
		// 先检测端口是否能连通
		String ip = protocol.getIp();
		int port = protocol.getPort();
		// A reachability check runs before the SDK login, so an unreachable host fails quickly
		// with its address and port in the message.
		boolean pingTcp = NetUtil.pingTcp(ip, port, 10000);
		if (!pingTcp) {
			throw new UnsupportedOperationException(String.format("wmware会话无法连接[%s : %d]", ip, port));
		}
		// The SDK endpoint is the base URL NetUtil builds from the stored scheme, address and
		// port, with /sdk appended.
		String url = NetUtil.getHttpUrl(protocol.getProtocol().name(), ip, port) + "/sdk";
		try {
			// The final true is the library's flag to skip server certificate checks.
			serivceInst = new ServiceInstance(new URL(url), protocol.getUsername(), protocol.getPassword(), true);
			navigator = new InventoryNavigator(serivceInst.getRootFolder());
		} catch (RemoteException e) {
			throw ErrorUtil.createError(UnsupportedOperationException.class,
					String.format("vmware会话无法连接[%s : %d]，服务端出错", ip, port), e);
		} catch (MalformedURLException e) {
			throw ErrorUtil.createError(UnsupportedOperationException.class,
					String.format("vmware会话无法连接，错误的URL格式：%s", url), e);
		} catch (Throwable e) {
			throw ErrorUtil.createError(UnsupportedOperationException.class,
					String.format("vmware会话无法连接[%s : %d]", ip, port), e);
		}
	}

	@Override
	protected void doDisconnect() {
		if (serivceInst != null) {
			// Logs out only when a connect got as far as creating the service instance.
			serivceInst.getServerConnection().logout();
		}
		// Clearing the navigator makes later searches fail, because the null dereference is caught
		// and rewrapped, instead of querying a logged-out connection.
		navigator = null;
	}

	public List<Datacenter> getDatacenters() {
		try {
			ManagedEntity[] centers = navigator.searchManagedEntities("Datacenter");
			return array2List(centers, Datacenter.class, false);
		} catch (Exception e) {
			throw ErrorUtil.createError(RuntimeException.class, "获取Datacenter失败", e);
		}
	}

	public List<ClusterComputeResource> getClusters() {
		try {
			ManagedEntity[] clusters = navigator.searchManagedEntities("ClusterComputeResource");
			return array2List(clusters, ClusterComputeResource.class, false);
		} catch (Exception e) {
			throw ErrorUtil.createError(RuntimeException.class, "获取ClusterComputeResource失败", e);
		}
	}

	public List<HostSystem> getClusterHosts(ClusterComputeResource cluster) {
		try {
			HostSystem[] hosts = cluster.getHosts();
			// Strict matching keeps only elements whose runtime class name equals HostSystem
			// exactly, so subclasses are excluded.
			return array2List(hosts, HostSystem.class, true);
		} catch (Exception e) {
			throw ErrorUtil.createError(RuntimeException.class, "获取HostSystem失败", e);
		}
	}

	public List<ComputeResource> getStandaloneHosts() {
		try {
			ManagedEntity[] hosts = navigator.searchManagedEntities("ComputeResource");
			// An exact class match drops any ComputeResource subclass, such as a cluster, and
			// leaves only plain compute resources.
			return array2List(hosts, ComputeResource.class, true);
		} catch (Exception e) {
			throw ErrorUtil.createError(RuntimeException.class, "获取ComputeResource失败", e);
		}
	}

	public List<VirtualMachine> getVirtualMachines(HostSystem host) {
		try {
			VirtualMachine[] vms = host.getVms();
			return array2List(vms, VirtualMachine.class, true);
		} catch (Exception e) {
			throw ErrorUtil.createError(RuntimeException.class, "获取VirtualMachine失败", e);
		}
	}

	public List<VirtualMachine> getVirtualMachines() {
		try {
			ManagedEntity[] vms = navigator.searchManagedEntities("VirtualMachine");
			// Loose matching accepts VirtualMachine and any subclass.
			return array2List(vms, VirtualMachine.class, false);
		} catch (Exception e) {
			throw ErrorUtil.createError(RuntimeException.class, "获取VirtualMachine失败", e);
		}
	}

	public List<Datastore> getHostStorages(HostSystem host) {
		try {
			Datastore[] stores = host.getDatastores();
			return array2List(stores, Datastore.class, true);
		} catch (Exception e) {
			throw ErrorUtil.createError(RuntimeException.class, "获取Datastore失败", e);
		}
	}

	public List<VirtualDevice> getVmDevices(VirtualMachine vm) {
		try {
			VirtualDevice[] devices = null;
			VirtualMachineConfigInfo config = vm.getConfig();
			// A VM without config or hardware info yields an empty list rather than an error.
			if (config != null && config.hardware != null) {
				devices = config.hardware.device;
			}
			return array2List(devices, VirtualDevice.class, false);
		} catch (Exception e) {
			throw ErrorUtil.createError(RuntimeException.class, "获取VirtualDevice失败", e);
		}
	}

	/**
	 * A null array gives an empty list. With strictTypeMatch, an element's runtime class name must
	 * equal targetClass's name; otherwise isInstance also admits subclasses. Elements that don't
	 * match are skipped, so an array holding a Datacenter and a Folder, asked for Datacenter,
	 * returns one item.
	 */
	private <T> List<T> array2List(Object[] array, Class<T> targetClass, boolean strictTypeMatch) {
		List<T> list = new ArrayList<>();
		if (array == null) {
			return list;
		}

		for (Object object : array) {
			boolean match = strictTypeMatch ? object.getClass().getName().equals(targetClass.getName())
					: targetClass.isInstance(object);
			if (match) {
				list.add(targetClass.cast(object));
			}
		}
		return list;
	}
}
