#!/usr/bin/env bash
# Debian's snmpd on udp 127.0.0.1:16161 for the SNMP tests (SnmpSession*Test):
# v1/v2c read community "public", v3 users "hawkmd5" (MD5 + DES) and "hawksha" (SHA + AES), authPriv.
set -e
DIR=/tmp/ci-snmp
PORT=16161

if ! command -v snmpd >/dev/null; then
    DEBIAN_FRONTEND=noninteractive apt-get -o DPkg::Lock::Timeout=600 install -y -q --no-install-recommends snmpd
fi

answers() {
    # a get of sysName through this script's own port: any answer line means the agent is up
    (exec 3<>/dev/udp/127.0.0.1/$PORT
     printf '\x30\x26\x02\x01\x01\x04\x06public\xa0\x19\x02\x01\x01\x02\x01\x00\x02\x01\x00\x30\x0e\x30\x0c\x06\x08\x2b\x06\x01\x02\x01\x01\x05\x00\x05\x00' >&3
     timeout 1 head -c 1 <&3 | grep -q .) 2>/dev/null
}

if answers; then
    echo "snmpd already answers on 127.0.0.1:$PORT"
    exit 0
fi

mkdir -p "$DIR/persist"
cat > "$DIR/snmpd.conf" <<EOF
agentaddress udp:127.0.0.1:$PORT
sysDescr hawk discovery CI snmpd
sysLocation ci
rocommunity public 127.0.0.1
createUser hawkmd5 MD5 hawkmd5auth DES hawkmd5priv
createUser hawksha SHA hawkshaauth AES hawkshapriv
rouser hawkmd5 authPriv
rouser hawksha authPriv
EOF

# -C: only the config given with -c; the users' keys are kept in the persistent dir under $DIR;
# -m "": no MIB files are loaded (the agent needs none)
snmpd -C -c "$DIR/snmpd.conf" --persistentDir="$DIR/persist" -m "" -p "$DIR/snmpd.pid" -Lf "$DIR/snmpd.log"

for i in $(seq 1 30); do
    if answers; then
        echo "snmpd answers on 127.0.0.1:$PORT"
        exit 0
    fi
    sleep 1
done
echo "snmpd did not answer on 127.0.0.1:$PORT" >&2
cat "$DIR/snmpd.log" >&2 || true
exit 1
