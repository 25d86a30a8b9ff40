#!/usr/bin/env bash
# Stops the Node stub server started by start.sh (PostgreSQL is left running).
cd "$(dirname "$0")"
[ -f run/server.pid ] && kill "$(cat run/server.pid)" 2>/dev/null && rm -f run/server.pid
exit 0
