#!/usr/bin/env bash
# Small services for the redis, dns and ipmi tests, on 127.0.0.1 only:
# - the machine's Redis on 6379 (no password; started here only if down) and a second redis-server on 16380
#   with the password "ci-redis-pw" (RedisSessionTest);
# - dnsmasq on 15353, answering ci.hawk.test (127.0.0.1), NXDOMAIN for other names in hawk.test, REFUSED for
#   the rest (no upstream servers, no system resolver change) (DnsSessionTest);
# - openipmi's BMC simulator ipmi_sim on 623 with stubs/ipmi/lan.conf and stubs/ipmi/ci.emu, user
#   "ci" / "ci-ipmi-pw" (IPMISessionTest, through ipmitool/linux/ipmitool).
set -e
cd "$(dirname "$0")/../.."

if ! command -v dnsmasq >/dev/null || ! command -v ipmitool >/dev/null || ! command -v ipmi_sim >/dev/null; then
    DEBIAN_FRONTEND=noninteractive apt-get -o DPkg::Lock::Timeout=600 install -y -q --no-install-recommends \
        dnsmasq-base ipmitool openipmi
fi

wait_for() {
    # wait_for NAME COMMAND...: up to 30 s for COMMAND to succeed
    local name=$1; shift
    for _ in $(seq 60); do
        if "$@" >/dev/null 2>&1; then echo "$name answers"; return 0; fi
        sleep 0.5
    done
    echo "$name does not answer" >&2
    return 1
}

# Redis
if ! redis-cli -h 127.0.0.1 -p 6379 ping >/dev/null 2>&1; then
    mkdir -p /var/lib/redis /var/log/redis
    redis-server --daemonize yes --bind 127.0.0.1 -::1 --port 6379 --save "" --appendonly no \
        --dir /var/lib/redis --logfile /var/log/redis/ci.log
fi
wait_for "redis 6379" redis-cli -h 127.0.0.1 -p 6379 ping
if ! redis-cli -h 127.0.0.1 -p 16380 --no-auth-warning -a ci-redis-pw ping 2>/dev/null | grep -q PONG; then
    mkdir -p /tmp/ci-redis
    redis-server --daemonize yes --bind 127.0.0.1 --port 16380 --requirepass ci-redis-pw --save "" \
        --appendonly no --dir /tmp/ci-redis --logfile /tmp/ci-redis/redis.log --pidfile /tmp/ci-redis/redis.pid
fi
wait_for "redis 16380" sh -c 'redis-cli -h 127.0.0.1 -p 16380 --no-auth-warning -a ci-redis-pw ping | grep -q PONG'

# dnsmasq
dns_answers() {
    # an A query for ci.hawk.test whose reply ends with the address 127.0.0.1
    exec 3<>/dev/udp/127.0.0.1/15353
    printf '\0\1\1\0\0\1\0\0\0\0\0\0\2ci\4hawk\4test\0\0\1\0\1' >&3
    timeout 1 dd bs=512 count=1 status=none <&3 | od -An -tx1 -v | tr -d ' \n' | grep -q '7f000001$'
    local rc=$?
    exec 3<&-
    return $rc
}
if ! dns_answers 2>/dev/null; then
    mkdir -p /tmp/ci-dns
    dnsmasq --conf-file=/dev/null --port=15353 --listen-address=127.0.0.1 --bind-interfaces --no-resolv --no-hosts \
        --host-record=ci.hawk.test,127.0.0.1 --local=/hawk.test/ \
        --pid-file=/tmp/ci-dns/dnsmasq.pid --log-facility=/tmp/ci-dns/dnsmasq.log
fi
wait_for "dnsmasq 15353" dns_answers

# ipmi_sim
ipmi_answers() {
    ipmitool -N 1 -R 1 -I lanplus -H 127.0.0.1 -U ci -P ci-ipmi-pw mc info
}
if ! ipmi_answers >/dev/null 2>&1; then
    mkdir -p /tmp/ci-ipmi/state
    setsid ipmi_sim -c "$PWD/stubs/ipmi/lan.conf" -f "$PWD/stubs/ipmi/ci.emu" -s /tmp/ci-ipmi/state -n \
        </dev/null >/tmp/ci-ipmi/ipmi_sim.log 2>&1 &
fi
wait_for "ipmi_sim 623" ipmi_answers
