#!/usr/bin/env bash
# Command-line servers for the ccli tests (CcliSession*Test), on 127.0.0.1 only:
# OpenSSH on 2222 and busybox telnetd on 2323, password login for the account "hawk" (password "hawk"),
# and the stand-in ESXi, AIX and HP-UX hosts: the logins "hawkesxi", "hawkaix", "hawkhpux" (same password)
# whose PATH starts with the scripts of stubs/cli/<system>/ (copied to /tmp/ci-cli/stubs/).
set -e
cd "$(dirname "$0")/../.."
DIR=/tmp/ci-cli
SSH_PORT=2222
TELNET_PORT=2323

if ! command -v busybox >/dev/null || ! command -v netstat >/dev/null || [ ! -x /usr/sbin/sshd ]; then
    DEBIAN_FRONTEND=noninteractive apt-get -o DPkg::Lock::Timeout=600 install -y -q --no-install-recommends \
        openssh-server busybox-static net-tools
fi

answers() {
    # the server's first bytes: the SSH banner or the telnet option negotiation
    (exec 3<>/dev/tcp/127.0.0.1/$1; [ "$(timeout 2 head -c 1 <&3 | wc -c)" = 1 ]) 2>/dev/null
}

mkdir -p "$DIR/stubs"
for system in esxi aix hpux; do
    rm -rf "$DIR/stubs/$system"
    cp -r "stubs/cli/$system" "$DIR/stubs/$system"
done
chmod -R a+rX "$DIR/stubs"
chmod a+rx "$DIR"/stubs/*/*

for user in hawk hawkesxi hawkaix hawkhpux; do
    id -u "$user" >/dev/null 2>&1 || useradd -m -s /bin/bash "$user"
    echo "$user:hawk" | chpasswd
    touch "/home/$user/.hushlogin"
    # no bracketed-paste escapes (bash 5.1+) around the command output
    echo "set enable-bracketed-paste off" > "/home/$user/.inputrc"
    # busybox telnetd always sets TERM=xterm, whose `clear` (run before each command by CcliSession) also
    # prints \e[3J, and vt100's pads with NULs on a pty: vt220's prints only the escapes BaseCLI removes
    printf 'export TERM=vt220\n. ~/.bashrc\n' > "/home/$user/.profile"
done
# a stand-in login's shells, login or not (ssh shell and exec, telnet), start with its system's PATH
for system in esxi aix hpux; do
    echo "export PATH=$DIR/stubs/$system:\$PATH" > "/home/hawk$system/.bashrc"
done

if answers $SSH_PORT; then
    echo "sshd already answers on 127.0.0.1:$SSH_PORT"
else
    [ -f "$DIR/ssh_host_ed25519_key" ] || ssh-keygen -q -t ed25519 -N '' -f "$DIR/ssh_host_ed25519_key"
    cat > "$DIR/sshd_config" <<CONF
Port $SSH_PORT
ListenAddress 127.0.0.1
HostKey $DIR/ssh_host_ed25519_key
PidFile $DIR/sshd.pid
PasswordAuthentication yes
KbdInteractiveAuthentication no
UsePAM no
PermitRootLogin no
AllowUsers hawk hawkesxi hawkaix hawkhpux
PrintMotd no
PrintLastLog no
CONF
    mkdir -p /run/sshd
    /usr/sbin/sshd -f "$DIR/sshd_config" -E "$DIR/sshd.log"
fi

if answers $TELNET_PORT; then
    echo "telnetd already answers on 127.0.0.1:$TELNET_PORT"
else
    setsid nohup busybox telnetd -F -p $TELNET_PORT -b 127.0.0.1 -l /bin/login > "$DIR/telnetd.log" 2>&1 < /dev/null &
fi

for port in $SSH_PORT $TELNET_PORT; do
    for i in $(seq 1 30); do
        answers $port && break
        [ $i = 30 ] && { echo "nothing answers on 127.0.0.1:$port" >&2; cat "$DIR"/*.log >&2; exit 1; }
        sleep 1
    done
    echo "127.0.0.1:$port answers"
done
