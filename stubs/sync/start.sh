#!/bin/sh
# A stand-in for the game's sync server, used by tests and tries: this script
# starts it (server.py) on https://sync-host.example (127.0.0.2:443).
#
# Usage: start.sh OUTDIR
#   Creates in OUTDIR (once): key.pem, cert.pem (self-signed, sync-host.example),
#   truststore.p12 (PKCS12, password changeit), and every time: hosts (for
#   -Djdk.net.hosts.file), server.pid, server.log. Stops a stand-in left running
#   before. Exits non-zero if the port does not accept connections within 10 s.
set -eu

if [ $# -ne 1 ]; then
    echo "usage: $0 OUTDIR" >&2
    exit 2
fi

HERE=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$1"
OUT=$(cd "$1" && pwd)
NAME=sync-host.example
ADDR=127.0.0.2
PORT=443

# Certificate, key and trust store, made once.
if [ ! -f "$OUT/cert.pem" ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -sha256 -days 3650 \
        -keyout "$OUT/key.pem" -out "$OUT/cert.pem" \
        -subj "/CN=$NAME" -addext "subjectAltName=DNS:$NAME" >/dev/null 2>&1
    rm -f "$OUT/truststore.p12"
fi
if [ ! -f "$OUT/truststore.p12" ]; then
    keytool -importcert -noprompt -storetype PKCS12 -alias sync-host \
        -file "$OUT/cert.pem" -keystore "$OUT/truststore.p12" -storepass changeit >/dev/null 2>&1
fi

# Hosts file for the JVM (-Djdk.net.hosts.file).
printf '127.0.0.1 localhost\n%s %s\n' "$ADDR" "$NAME" > "$OUT/hosts"

# Stop a stand-in left running, from this or another OUTDIR: only one can hold the port.
pkill -f "sync/server.py --cert" 2>/dev/null && sleep 0.5 || true

# Start it in the background.
nohup python3 "$HERE/server.py" --cert "$OUT/cert.pem" --key "$OUT/key.pem" \
    --bind "$ADDR" --port "$PORT" >>"$OUT/server.log" 2>&1 </dev/null &
PID=$!
echo "$PID" > "$OUT/server.pid"

# Wait (at most 10 s) until the port accepts connections.
DEADLINE=$(( $(date +%s) + 10 ))
while [ "$(date +%s)" -le "$DEADLINE" ]; do
    if ! kill -0 "$PID" 2>/dev/null; then
        echo "sync stand-in exited early; see $OUT/server.log" >&2
        rm -f "$OUT/server.pid"
        exit 1
    fi
    if python3 -c "import socket,sys; socket.create_connection(('$ADDR', $PORT), 0.5).close()" 2>/dev/null; then
        echo "sync stand-in running: pid $PID, https://$NAME ($ADDR:$PORT), files in $OUT"
        exit 0
    fi
    sleep 0.1
done
echo "sync stand-in did not accept connections on $ADDR:$PORT within 10 s; see $OUT/server.log" >&2
kill "$PID" 2>/dev/null || true
rm -f "$OUT/server.pid"
exit 1
