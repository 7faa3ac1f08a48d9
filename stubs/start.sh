#!/usr/bin/env bash
# Builds the app, then starts it the way its users do, on this machine: stubs.host.KioskHost starts
# the stand-ins (backend, MQTT broker, courier stations, devices), points the app at them and
# launches the manifest's launcher activity under Robolectric; then type commands at its prompt (it lists them).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -ntp -q test-compile dependency:build-classpath -Dmdep.outputFile=target/host-cp.txt >/dev/null
exec java -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:target/aar-test/classes:$(cat target/host-cp.txt)" \
    stubs.host.KioskHost
