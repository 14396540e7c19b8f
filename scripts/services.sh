#!/usr/bin/env bash
# Installs (from Debian's packages) and starts MariaDB and Redis when they are missing,
# then creates the databases isvplatform (the service's) and isvplatform_test (the tests')
# and their user isvplatform.
set -euo pipefail

if ! command -v mariadbd >/dev/null || ! command -v redis-server >/dev/null; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server redis-server
fi

mariadb-admin ping >/dev/null 2>&1 || service mariadb start
redis-cli ping >/dev/null 2>&1 || service redis-server start
for _ in $(seq 30); do
    mariadb-admin ping >/dev/null 2>&1 && redis-cli ping >/dev/null 2>&1 && break
    sleep 1
done

mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS isvplatform DEFAULT CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS isvplatform_test DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'isvplatform'@'localhost' IDENTIFIED BY 'isvplatform';
GRANT ALL ON isvplatform.* TO 'isvplatform'@'localhost';
GRANT ALL ON isvplatform_test.* TO 'isvplatform'@'localhost';
SQL
