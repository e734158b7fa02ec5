#!/usr/bin/env bash
# Installs, when missing, and starts on this machine what the library and its tests use: MariaDB with
# the geli database (charset gbk), its user and schema.sql; memcached; the security server's stand-in.
# Running it again does no harm.
set -e
cd "$(dirname "$0")/.."
if ! command -v mariadbd >/dev/null || ! command -v memcached >/dev/null; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server memcached
fi
mariadb-admin ping >/dev/null 2>&1 || service mariadb start
pgrep -x memcached >/dev/null || memcached -d -u memcache -l localhost -p 11211
mariadb -e "create database if not exists geli default charset gbk;
    create user if not exists 'geli'@'localhost' identified by 'geli';
    grant all on geli.* to 'geli'@'localhost';"
mariadb geli -e "select 1 from gl_log limit 0" >/dev/null 2>&1 || mariadb geli < src/main/resources/schema.sql
if ! (exec 3<>/dev/tcp/localhost/8907) 2>/dev/null; then
    nohup java stubs/security-server/SecurityServer.java 8907 stubs/security-server/users.txt > /tmp/security-server.log 2>&1 &
    for i in $(seq 60); do (exec 3<>/dev/tcp/localhost/8907) 2>/dev/null && break; sleep 0.5; done
fi
