#!/bin/bash
# STAND-IN for the Alissum detector hardware on a serial port, for machines without the device.
# Makes a serial port that the desktop (jssc) finds: a socat pty linked at /dev/ttyACM0 (jssc
# lists /dev/ttyACM*, which sorts before /dev/ttyS*), bridged to the stand-in jar
# (stubs/target/stubs-1.0.0-all.jar) serving TCP on 127.0.0.1.
# socat holds the pty only while a client has the port open (wait-slave): when the client closes
# it, socat ends, the stand-in sees its session end (scans stop, unread bytes are dropped as with
# a real port) and the loop offers a fresh pty. The stand-in keeps its state between sessions.
# usage: stubs/device.sh [--link PATH] [stand-in options, e.g. --proto A7EW]
# needs: java 17, socat (apt-get install -y socat), root to link in /dev. Ctrl-C stops it and
# removes the link.

set -u
DIR=$(cd "$(dirname "$0")" && pwd)
JAR=${STUBS_JAR:-$DIR/target/stubs-1.0.0-all.jar}
LINK=/dev/ttyACM0
if [ "${1:-}" = "--link" ]; then
    LINK=$2
    shift 2
fi

[ -f "$JAR" ] || { echo "no $JAR: build it with mvn -f $DIR/pom.xml package" >&2; exit 1; }
command -v socat > /dev/null || { echo "socat not found: apt-get install -y socat" >&2; exit 1; }
if [ -e "$LINK" ]; then
    echo "$LINK is in use (another device or stand-in?): not touching it" >&2
    exit 1
fi

OUT=$(mktemp)
JAVA_PID=
SOCAT_PID=
cleanup() {
    trap - EXIT
    [ -n "$SOCAT_PID" ] && kill "$SOCAT_PID" 2> /dev/null
    [ -n "$JAVA_PID" ] && kill "$JAVA_PID" 2> /dev/null
    wait
    [ -L "$LINK" ] && [ ! -e "$LINK" ] && rm -f "$LINK"
    rm -f "$OUT"
}
trap cleanup EXIT
trap 'exit 130' INT TERM

java -jar "$JAR" --tcp 0 "$@" > "$OUT" &
JAVA_PID=$!
PORT=
while [ -z "$PORT" ]; do
    kill -0 "$JAVA_PID" 2> /dev/null || { cat "$OUT"; exit 1; }
    sleep 0.1
    PORT=$(sed -n 's/.*tcp 127\.0\.0\.1:\([0-9]*\).*/\1/p' "$OUT")
done
echo "$(cat "$OUT") on $LINK"

while kill -0 "$JAVA_PID" 2> /dev/null; do
    [ -L "$LINK" ] && [ ! -e "$LINK" ] && rm -f "$LINK"
    socat pty,raw,echo=0,wait-slave,link="$LINK" tcp:127.0.0.1:"$PORT" &
    SOCAT_PID=$!
    wait -n "$SOCAT_PID" "$JAVA_PID"
    kill -0 "$SOCAT_PID" 2> /dev/null || SOCAT_PID=
done
