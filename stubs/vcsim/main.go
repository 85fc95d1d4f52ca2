// Stand-in for a VMware vCenter server (what VMwareSession reaches through vijava 5.1): starts
// govmomi's simulator (vCenter model, from Debian's golang-github-vmware-govmomi-dev, which has no
// main) on https://127.0.0.1:18989/sdk. Any non-empty user name and password log in.
// Build offline: GOPATH=/usr/share/gocode GO111MODULE=off go build -o vcsim main.go
package main

import (
	"crypto/tls"
	"flag"
	"fmt"
	"log"
	"net/url"
	"os"
	"os/signal"
	"syscall"

	"github.com/vmware/govmomi/simulator"
	"github.com/vmware/govmomi/vim25"
	"github.com/vmware/govmomi/vim25/types"
)

func main() {
	addr := flag.String("l", "127.0.0.1:18989", "listen address")
	flag.Parse()

	model := simulator.VPX()
	if err := model.Create(); err != nil {
		log.Fatal(err)
	}
	defer model.Remove()
	model.Service.Listen = &url.URL{Host: *addr}
	model.Service.TLS = new(tls.Config)
	s := model.Service.NewServer()
	defer s.Close()

	// vijava 5.1 fails on elements it does not know (added after vSphere 5.1): drop those of the
	// ServiceContent (the objects stay registered, the content no longer names them).
	c := &simulator.Map.Get(vim25.ServiceInstance).(*simulator.ServiceInstance).Content
	c.Setting = nil
	c.GuestCustomizationManager = nil
	c.DatastoreNamespaceManager = nil
	c.OverheadMemoryManager = nil
	c.CertificateManager = nil
	c.IoFilterManager = nil
	c.VStorageObjectManager = nil
	c.HostSpecManager = nil
	c.CryptoManager = nil
	c.HealthUpdateManager = nil
	c.FailoverClusterConfigurator = nil
	c.FailoverClusterManager = nil
	c.TenantManager = nil
	c.SiteInfoManager = nil
	c.StorageQueryManager = nil
	// Likewise for the two newer device fields in the VMs' config (read by getVmDevices).
	for _, e := range simulator.Map.All("VirtualMachine") {
		for _, d := range e.(*simulator.VirtualMachine).Config.Hardware.Device {
			switch d := d.(type) {
			case *types.VirtualMachineVideoCard:
				d.GraphicsMemorySizeInKB = 0
			case *types.VirtualMachineVMCIDevice:
				d.FilterEnable = nil
			}
		}
	}

	fmt.Println(s.URL.String())
	sig := make(chan os.Signal, 1)
	signal.Notify(sig, syscall.SIGINT, syscall.SIGTERM)
	<-sig
}
