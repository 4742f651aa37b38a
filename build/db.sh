#!/usr/bin/env bash
# Starts the stand-in for the program's Oracle database: a MariaDB server of its own (Debian's
# mariadb-server, installed when missing) in Oracle mode, on localhost at port $AURORA_DB_PORT (3307),
# its data in $AURORA_DB_DIR (/tmp/aurora-db), with the database $AURORA_DB_NAME (aurora), the user
# aurora (password aurora) and the sequence hibernate_sequence. Does nothing when it already answers.
#   bash build/db.sh              start (idempotent)
#   bash build/db.sh stop         stop
#   bash build/db.sh schema DDL   start, then make the database anew from DDL (createOnly.ddl of
#                                 BoeingSchemaExport): MariaDB lacks Oracle's varchar2(n char) and its
#                                 timestamp ends in 2038, so these become varchar2(n) and datetime(6);
#                                 its foreign keys name no columns, which MariaDB needs, so they are left out
set -euo pipefail
port=${AURORA_DB_PORT:-3307} dir=${AURORA_DB_DIR:-/tmp/aurora-db} name=${AURORA_DB_NAME:-aurora}
sock=$dir/mysqld.sock schema=
[ "${1:-}" = schema ] && schema=$2
client() { mariadb --protocol=socket -S "$sock" -uroot "$@"; }
if [ "${1:-}" = stop ]; then
  [ -f "$dir/mysqld.pid" ] && kill "$(cat "$dir/mysqld.pid")" 2> /dev/null || true
  exit 0
fi
if ! command -v mariadbd > /dev/null; then
  (apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server) > /dev/null
fi
if ! client -e 'select 1' > /dev/null 2>&1; then
  if [ ! -d "$dir/data/mysql" ]; then
    mkdir -p "$dir"
    mariadb-install-db --no-defaults --user=root --datadir="$dir/data" --auth-root-authentication-method=normal \
        --lower-case-table-names=1 > "$dir/install.log" 2>&1
  fi
  mariadbd --no-defaults --user=root --datadir="$dir/data" --socket="$sock" --pid-file="$dir/mysqld.pid" \
      --port="$port" --bind-address=127.0.0.1 --sql-mode=ORACLE --lower-case-table-names=1 \
      --character-set-server=utf8mb4 --log-error="$dir/error.log" > /dev/null 2>&1 &
  for _ in $(seq 60); do client -e 'select 1' > /dev/null 2>&1 && break; sleep 1; done
fi
client <<SQL
create database if not exists $name;
create user if not exists 'aurora'@'localhost' identified by 'aurora';
create user if not exists 'aurora'@'127.0.0.1' identified by 'aurora';
grant all on *.* to 'aurora'@'localhost';
grant all on *.* to 'aurora'@'127.0.0.1';
${schema:+drop database if exists $name; create database $name;}
use $name;
create sequence if not exists hibernate_sequence;
-- Oracle's lists of sequences and (here none) synonyms, which Hibernate's schema update reads
create or replace view all_sequences as
  select table_name as sequence_name, table_schema as sequence_owner from information_schema.tables
  where table_schema = '$name' and table_type = 'SEQUENCE';
create or replace view all_synonyms as
  select table_name as synonym_name, table_name, table_schema as table_owner from information_schema.tables
  where 1 = 0;
-- Oracle's TO_DATE (MariaDB has it from 12.3 on), for the formats the tools' SQL gives
delimiter //
create or replace function TO_DATE(s varchar2, f varchar2) return date deterministic as
begin
  return str_to_date(s, replace(replace(replace(replace(replace(f, 'YYYY', '%Y'), 'HH24', '%H'), 'MI', '%i'),
      'MM', '%m'), 'DD', '%d'));
end;
//
delimiter ;
SQL
if [ -n "$schema" ]; then
  sed -e '/ foreign key /d' -e 's/ char)/)/g' -e 's/ timestamp/ datetime(6)/g' -e '/^create sequence/d' "$schema" | client "$name"
fi
echo "database $name on localhost:$port"
