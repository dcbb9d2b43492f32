#!/bin/bash
# Builds the MIDlet and runs the tests against the local chat server and the invite API stand-in
# (scripts/env.sh starts both; their host names resolve to 127.0.0.1 for the test JVM only).
set -e
cd "$(dirname "$0")/.."
FLAGS=$(scripts/env.sh start)
mvn -B verify -DargLine="$FLAGS -Djava.awt.headless=true" "$@"
