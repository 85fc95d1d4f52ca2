#!/usr/bin/env bash
# Databases for the jdbc, mysql and postgresql jobs: MariaDB (127.0.0.1:3306, root with an empty password)
# and PostgreSQL (127.0.0.1:5432, trust), each with a database "test". This kind of machine starts both;
# this starts one that is down, waits until it answers and makes the database "test" where it is missing.
set -e
mariadb_up() { mariadb -h 127.0.0.1 -P 3306 -u root -e 'SELECT 1' >/dev/null 2>&1; }
pg_up() { psql -h 127.0.0.1 -p 5432 -U postgres -d postgres -Atc 'SELECT 1' >/dev/null 2>&1; }
wait_for() {
    for _ in $(seq 60); do "$1" && return 0; sleep 1; done
    echo "$1: no answer after 60 s" >&2
    return 1
}

if ! mariadb_up; then
    install -d -o mysql -g mysql /run/mysqld
    start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
fi
if ! pg_up; then
    pg_ctlcluster --skip-systemctl-redirect "$(ls /etc/postgresql)" main start
fi
wait_for mariadb_up
wait_for pg_up

mariadb -h 127.0.0.1 -P 3306 -u root -e 'CREATE DATABASE IF NOT EXISTS test'
if [ "$(psql -h 127.0.0.1 -U postgres -d postgres -Atc "SELECT 1 FROM pg_database WHERE datname = 'test'")" != 1 ]; then
    createdb -h 127.0.0.1 -U postgres test
fi
echo "db: MariaDB and PostgreSQL answer on 127.0.0.1, database test present"
