#!/bin/bash
# The local chat server (Prosody, config in scripts/prosody/prosody.cfg.lua, 127.0.0.1:5222).
#   scripts/prosody.sh start   installs Prosody from Debian when missing, starts it unless it runs,
#                              waits for port 5222 and creates the accounts alice/alicepw, bob/bobpw
#   scripts/prosody.sh stop    stops it
# State (data, pid, log) lives in $PROSODY_DIR, default /tmp/prosody-chat.
set -e
cd "$(dirname "$0")/.."
CFG=$PWD/scripts/prosody/prosody.cfg.lua
export PROSODY_DIR=${PROSODY_DIR:-/tmp/prosody-chat}
HOST=chat.facebook.com
PID=$PROSODY_DIR/prosody.pid
# a pid file left by a restarted machine may name another process: check that it is prosody
running() { [ -f "$PID" ] && grep -qas bin/prosody "/proc/$(cat "$PID")/cmdline"; }
answers() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }

case "$1" in
start)
	if ! command -v prosody >/dev/null; then
		apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq prosody >/dev/null
	fi
	mkdir -p "$PROSODY_DIR/data"
	running || prosody --config "$CFG" -D >"$PROSODY_DIR/console.log" 2>&1 </dev/null
	for i in $(seq 50); do answers && break; sleep 0.2; done
	answers || { cat "$PROSODY_DIR/console.log" "$PROSODY_DIR/prosody.log" >&2; echo "prosody did not start" >&2; exit 1; }
	prosodyctl --config "$CFG" register alice $HOST alicepw
	prosodyctl --config "$CFG" register bob $HOST bobpw
	echo "prosody: $HOST on 127.0.0.1:5222, accounts alice/alicepw and bob/bobpw"
	;;
stop)
	if running; then
		kill "$(cat "$PID")"
		for i in $(seq 50); do running || break; sleep 0.2; done
	fi
	;;
*)
	echo "usage: $0 start|stop" >&2; exit 2
	;;
esac
