#!/usr/bin/env bash
# Builds the app, then starts it the way its users do, on this machine: stubs.host.KioskHost starts
# the stand-ins (backend, MQTT broker, courier stations, devices), points the app at them and
# boots the device under Robolectric; then type commands at its prompt (it lists them).
# Its arguments go to java, e.g. -Dboard.drive=3 -Dscanner.type=2 (see README's Start).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -ntp -q test-compile dependency:build-classpath -Dmdep.outputFile=target/host-cp.txt >/dev/null
exec java -Drobolectric.usePreinstrumentedJars=false "$@" \
    -cp "target/test-classes:target/classes:target/aar-test/classes:$(cat target/host-cp.txt)" \
    stubs.host.KioskHost
