#!/usr/bin/env bash
# Starts the program: builds it when the sources changed, starts the server stand-in on 127.0.0.1
# at the port the JAD names, and runs the MIDlet in MicroEmulator's window on a 240x320 touch
# device (under Xvfb when there is no display).
set -euo pipefail
cd "$(dirname "$0")"
jad=src/main/jad/client.jad
if [ ! -f target/classpath.txt ] || [ -n "$(find src stubs pom.xml -newer target/classpath.txt -print -quit)" ]; then
	mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
fi
cp="target/classes:$(cat target/classpath.txt)"
port=$(sed -n 's/^server-port: *//p' "$jad")
java -cp "$cp" standin.GameServer "$port" &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
run=(java -cp "$cp" org.microemu.app.Main --resizableDevice 240 320 --appclassloader system --quit
	--propertiesjad "$jad" cn.jalbevik.mgup.client.PacketFactory)
if [ -z "${DISPLAY:-}" ]; then
	command -v xvfb-run >/dev/null || { echo "no display and no xvfb-run: apt-get install xvfb" >&2; exit 1; }
	xvfb-run -a "${run[@]}"
else
	"${run[@]}"
fi
