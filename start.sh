#!/usr/bin/env bash
# Builds fprotate, serves target/ on 127.0.0.1 and runs the applet in IcedTea-Web's javaws;
# the web server stops when the applet's window closes. The port: FPROTATE_PORT (8765).
set -e
cd "$(dirname "$0")"
port=${FPROTATE_PORT:-8765}
mvn -q -B package -DskipTests
python3 -m http.server "$port" --bind 127.0.0.1 --directory target >/dev/null 2>&1 &
server=$!
trap 'kill $server' EXIT
until (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; do sleep 0.2; done
javaws "http://127.0.0.1:$port/fprotate.jnlp"
