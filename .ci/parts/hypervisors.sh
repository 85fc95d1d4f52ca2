#!/bin/bash
# Hypervisor jobs: Debian's libvirt0 for LibvirtSession (its built-in test:///default driver,
# loaded through JNA), and govmomi's vCenter simulator for VMwareSession on
# https://127.0.0.1:18989/sdk, built from stubs/vcsim/main.go offline against Debian's
# golang-github-vmware-govmomi-dev. The XenAPI stand-in (stubs.xenapi.XenapiPool) is started by its test.
set -e
ROOT=$(cd "$(dirname "$0")/../.." && pwd)
STATE=/tmp/ci-hypervisors
PKGS="libvirt0 golang-go golang-github-vmware-govmomi-dev"
mkdir -p $STATE

dpkg -s $PKGS >/dev/null 2>&1 ||
    DEBIAN_FRONTEND=noninteractive apt-get -o DPkg::Lock::Timeout=600 install -y -q --no-install-recommends $PKGS

answers() { curl -sk -o /dev/null --max-time 3 https://127.0.0.1:18989/about; }
if ! answers; then
    if [ ! -x $STATE/vcsim ] || [ "$ROOT/stubs/vcsim/main.go" -nt $STATE/vcsim ]; then
        (cd "$ROOT/stubs/vcsim" && GOPATH=$STATE/go:/usr/share/gocode GO111MODULE=off GOFLAGS= \
            GOCACHE=$STATE/gocache go build -o $STATE/vcsim main.go)
    fi
    (cd $STATE && TMPDIR=$STATE setsid nohup ./vcsim >vcsim.log 2>&1 </dev/null &)
fi
for _ in $(seq 1 60); do answers && exit 0; sleep 1; done
echo "vcsim does not answer on 127.0.0.1:18989 (see $STATE/vcsim.log)" >&2
exit 1
