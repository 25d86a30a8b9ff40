#!/usr/bin/env bash
# Starts the local stand-ins for every server the app talks to (see server/server.js):
# PostgreSQL for parse-server, a TLS certificate for every name in stubs/hosts, the trust store
# the test JVM uses (stubs/run/truststore.jks, password changeit), then the Node server on 443,
# 80 and 10280 (log: stubs/run/server.log). Idempotent: when the server already answers, it does
# nothing (unless a file of stubs/server changed since it started: then it restarts it).
# Everything it makes goes under stubs/run/.
set -euo pipefail
cd "$(dirname "$0")"
stubs=$(pwd)
run=$stubs/run
mkdir -p "$run/tls"

# answers: plain HTTP on 10280, and HTTPS for api.parse.com with the made certificate when asked
up() {
  node -e '
    const [, ca] = process.argv; const fs = require("fs");
    const get = (m, o) => new Promise((ok, no) => require(m).get(o, (r) => (r.statusCode === 200 ? ok() : no())).on("error", no).setTimeout(2000, no));
    get("http", "http://127.0.0.1:10280/health")
      .then(() => ca && get("https", { host: "127.0.0.1", port: 443, path: "/health", servername: "api.parse.com", ca: fs.readFileSync(ca) }))
      .then(() => process.exit(0), () => process.exit(1));' "$@" >/dev/null 2>&1
}
# already up: nothing to do, unless the server's code changed since it started (then restart it)
if up; then
  if [ -f "$run/server.pid" ] && [ -z "$(find server -path server/node_modules -prune -o -newer "$run/server.pid" -type f -print | head -1)" ]; then
    echo "stub servers already up"; exit 0
  fi
  echo "stub server code changed: restarting"
  bash "$stubs/stop.sh"
  for i in $(seq 1 20); do up || break; sleep 0.5; done
fi

as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else sudo -u postgres "$@"; fi; }

# --- PostgreSQL (Debian packaging) ---
ver=$(ls /usr/lib/postgresql | sort -n | tail -1)
pg_lsclusters -h | awk '{print $1" "$2}' | grep -qx "$ver main" || pg_createcluster "$ver" main >/dev/null
pg_lsclusters -h | awk -v v="$ver" '$1==v && $2=="main" {print $4}' | grep -q online \
  || pg_ctlcluster "$ver" main start
for i in $(seq 1 30); do as_pg psql -qAtc 'select 1' >/dev/null 2>&1 && break; sleep 1; done
as_pg psql -qAtc "select 1 from pg_roles where rolname='parse'" | grep -q 1 \
  || as_pg psql -qc "create role parse login password 'parse'"
as_pg psql -qAtc "select 1 from pg_database where datname='parse'" | grep -q 1 \
  || as_pg psql -qc "create database parse owner parse"

# --- Node packages ---
if [ ! -d server/node_modules ]; then
  (cd server && { [ -f package-lock.json ] && npm ci --no-audit --no-fund || npm install --no-audit --no-fund; }) >"$run/npm.log" 2>&1
fi

# --- TLS certificate for all host names, and the JVM trust store ---
names=$(awk '!/^#/ && NF>=2 {for (i=2;i<=NF;i++) print $i}' hosts | sort -u)
if [ ! -f "$run/tls/server.crt" ] || [ hosts -nt "$run/tls/server.crt" ]; then
  san=$(echo "$names" | sed 's/^/DNS:/' | paste -sd, -),IP:127.0.0.1
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=stub servers" \
    -keyout "$run/tls/server.key" -out "$run/tls/server.crt" \
    -addext "subjectAltName=$san" -addext "basicConstraints=critical,CA:TRUE" 2>/dev/null
  rm -f "$run/truststore.jks"
fi
if [ ! -f "$run/truststore.jks" ]; then
  keytool -importcert -noprompt -alias stubs -file "$run/tls/server.crt" \
    -keystore "$run/truststore.jks" -storepass changeit -storetype JKS >/dev/null 2>&1
fi

# --- Node server ---
rm -f "$run/server.pid"
(cd server && setsid nohup node server.js >>"$run/server.log" 2>&1 </dev/null &)
for i in $(seq 1 90); do
  if up "$run/tls/server.crt"; then
    echo "stub servers up (pid $(cat "$run/server.pid"))"; exit 0
  fi
  sleep 1
done
echo "stub servers failed to start, see $run/server.log" >&2
tail -20 "$run/server.log" >&2
exit 1
