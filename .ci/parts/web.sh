#!/bin/bash
# Real web servers for the http, apache, tomcat, activemq and rabbitmq jobs, on 127.0.0.1:
# apache2 http 18080 / https 18443 (stubs/apache/httpd.conf), Tomcat 9 on 18081 (manager user
# admin/admin), ActiveMQ web/jolokia 18161 (admin/admin, openwire 61617), RabbitMQ management 15672.
set -e
ROOT=$(cd "$(dirname "$0")/../.." && pwd)
STATE=/tmp/ci-web
TOMCAT_VERSION=9.0.78
AMQ_VERSION=5.18.3
mkdir -p $STATE

answers() { curl -sk -o /dev/null --max-time 3 "$1"; }
wait_for() {
    for _ in $(seq 1 90); do answers "$1" && return 0; sleep 1; done
    echo "no answer from $1" >&2; return 1
}
fetch() { # g:a:v:type[:classifier] -> $STATE/dl
    mvn -q -B dependency:copy -Dartifact="$1" -DoutputDirectory=$STATE/dl
}

# apache2
if ! answers http://127.0.0.1:18080/; then
    command -v apache2 >/dev/null || DEBIAN_FRONTEND=noninteractive apt-get -o DPkg::Lock::Timeout=600 install -y -q --no-install-recommends apache2
    mkdir -p $STATE/apache/htdocs
    echo '<html><body>hawk web</body></html>' > $STATE/apache/htdocs/index.html
    [ -f $STATE/apache/server.key ] || openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=127.0.0.1 \
        -keyout $STATE/apache/server.key -out $STATE/apache/server.crt 2>/dev/null
    apache2 -f "$ROOT/stubs/apache/httpd.conf" -k start
fi
wait_for http://127.0.0.1:18080/
wait_for https://127.0.0.1:18443/

# Tomcat 9 from Maven Central
CATALINA_HOME=$STATE/apache-tomcat-$TOMCAT_VERSION
if ! answers http://127.0.0.1:18081/; then
    if [ ! -d $CATALINA_HOME ]; then
        fetch org.apache.tomcat:tomcat:$TOMCAT_VERSION:tar.gz
        tar -xzf $STATE/dl/tomcat-$TOMCAT_VERSION.tar.gz -C $STATE
        sed -i -e 's/port="8005"/port="18005"/' \
            -e 's/<Connector port="8080"/<Connector port="18081" address="127.0.0.1"/' $CATALINA_HOME/conf/server.xml
        sed -i 's#</tomcat-users>#  <role rolename="manager-gui"/>\n  <user username="admin" password="admin" roles="manager-gui"/>\n</tomcat-users>#' \
            $CATALINA_HOME/conf/tomcat-users.xml
    fi
    CATALINA_HOME=$CATALINA_HOME $CATALINA_HOME/bin/startup.sh >/dev/null
fi
wait_for http://127.0.0.1:18081/

# ActiveMQ from Maven Central
AMQ_HOME=$STATE/apache-activemq-$AMQ_VERSION
if ! answers http://127.0.0.1:18161/; then
    if [ ! -d $AMQ_HOME ]; then
        fetch org.apache.activemq:apache-activemq:$AMQ_VERSION:tar.gz:bin
        tar -xzf $STATE/dl/apache-activemq-$AMQ_VERSION-bin.tar.gz -C $STATE
        # Jolokia answers requests without an Origin header (the session sends none).
        sed -i '/<strict-checking\/>/d' $AMQ_HOME/conf/jolokia-access.xml
        sed -i 's/name="port" value="8161"/name="port" value="18161"/' $AMQ_HOME/conf/jetty.xml
        # Only openwire, on its own port: the other transports' ports are taken on this machine.
        sed -i -e '/<transportConnector name="\(amqp\|stomp\|mqtt\|ws\)"/d' \
            -e 's#uri="tcp://0.0.0.0:61616#uri="tcp://127.0.0.1:61617#' $AMQ_HOME/conf/activemq.xml
    fi
    rm -f $AMQ_HOME/data/activemq.pid # a pid file left by a machine restart would stop the start
    ACTIVEMQ_HOME=$AMQ_HOME $AMQ_HOME/bin/activemq start >/dev/null
fi
wait_for http://127.0.0.1:18161/

# RabbitMQ (started by the machine): management plugin
if ! answers http://127.0.0.1:15672/; then
    rabbitmq-plugins enable rabbitmq_management >/dev/null
fi
wait_for http://127.0.0.1:15672/
