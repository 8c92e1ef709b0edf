#!/usr/bin/env bash
# Builds the MIDlet suite (if needed) and opens it from its .jad in MicroEmulator's window on the
# 240x320 device. Emulator settings and saved games (RMS) go under .emulator-home/. Extra JVM
# options come from JAVA_OPTS, e.g. JAVA_OPTS=-Dsms.outbox=/tmp/outbox.txt ./run.sh
# --appclassloader relaxed lets the MIDlet load the stand-ins (com.nokia.*) from the JVM class path.
set -e
cd "$(dirname "$0")"
mvn -B -q package -DskipTests
M="${M2_REPO:-$HOME/.m2/repository}/org/microemu"
exec java $JAVA_OPTS -Duser.home="$PWD/.emulator-home" -cp \
"$M/microemulator/2.0.4/microemulator-2.0.4.jar:$M/microemu-device-large/2.0.4/microemu-device-large-2.0.4.jar:\
stubs/target/stubs.jar:$M/microemu-jsr-120/2.0.3/microemu-jsr-120-2.0.3.jar" \
  org.microemu.app.Main --device org/microemu/device/large/device.xml --appclassloader relaxed game/target/zennovia.jad
