#!/bin/bash
# Starts the local chat server and the invite API stand-in, then runs weltano.SMidlet in
# MicroEmulator's window (under Xvfb where there is no display).
set -e
cd "$(dirname "$0")/.."
FLAGS=$(scripts/env.sh start)
mvn -B -q package -DskipTests dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
RUN=""
if [ -z "$DISPLAY" ]; then
	command -v xvfb-run >/dev/null || { apt-get update -qq && apt-get install -y -qq xvfb >/dev/null; }
	RUN="xvfb-run -a"
fi
exec $RUN java $FLAGS -cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main \
	--appclassloader system weltano.SMidlet
