#!/bin/bash
# Local stand-ins for the emulator's JVM.
#   scripts/env.sh start   starts the chat server (scripts/prosody.sh) and the invite API stand-in
#                          (stubs/invite_api.py), writes a hosts file that points the chat and API
#                          hosts at 127.0.0.1, and prints the JVM flags that use them (only they go
#                          to stdout, e.g. FLAGS=$(scripts/env.sh start))
#   scripts/env.sh stop    stops both
# Files (hosts, certificate, truststore, stand-in log) live in $CHAT_ENV_DIR, default /tmp/chat-env.
set -e
cd "$(dirname "$0")/.."
DIR=${CHAT_ENV_DIR:-/tmp/chat-env}
PID=$DIR/invite-api.pid
running() { [ -f "$PID" ] && grep -qas invite_api.py "/proc/$(cat "$PID")/cmdline"; }

case "$1" in
start)
	mkdir -p "$DIR"
	scripts/prosody.sh start >&2
	echo "127.0.0.1 localhost chat.facebook.com api.facebook.com" >"$DIR/hosts"
	if ! running; then
		: >"$DIR/invite-api.log"
		python3 stubs/invite_api.py "$DIR" >>"$DIR/invite-api.log" 2>&1 </dev/null &
		echo $! >"$PID"
		for i in $(seq 100); do grep -q "stand-in on" "$DIR/invite-api.log" && break; sleep 0.2; done
		grep -q "stand-in on" "$DIR/invite-api.log" || { cat "$DIR/invite-api.log" >&2; exit 1; }
	fi
	echo "-Djdk.net.hosts.file=$DIR/hosts -Djavax.net.ssl.trustStore=$DIR/truststore.jks" \
		"-Djavax.net.ssl.trustStorePassword=changeit -Dmicroedition.pim.version=1.0" \
		"-Dpim.contacts.file=$PWD/stubs/phonebook.txt"
	;;
stop)
	running && kill "$(cat "$PID")" && rm -f "$PID"
	scripts/prosody.sh stop
	;;
*)
	echo "usage: $0 start|stop" >&2; exit 2
	;;
esac
