#!/usr/bin/env bash
# Starts one player: builds the MIDlet, starts the stand-in game server of stubs/ when nothing
# listens on the JAD's port yet, then opens MicroEmulator on the built classes.
set -e
cd "$(dirname "$0")"
port=$(sed -n 's/^Lord-Server-Port: *//p' lord.jad | tr -d '\r')
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
if ! (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; then
	java stubs/LordServer.java "$port" >target/stand-in.log 2>&1 &
	until (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; do sleep 0.5; done
fi
exec java -cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main \
	--propertiesjad lord.jad com.mivaza.games.lord.LordMain
