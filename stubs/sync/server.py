#!/usr/bin/env python3
# A stand-in for the game's sync server, used by tests and tries.
# It is not the real service: it only keeps won-level flags per (player, game),
# merges them by OR and answers with the merged flags, packed as the app packs them.
#
# Usage: server.py --cert CERT.pem --key KEY.pem [--bind 127.0.0.2] [--port 443]
"""HTTPS stand-in for the sync endpoint POST /apps/<game>/sync."""

import argparse
import json
import ssl
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

SIZES = 6  # index 0 is 4x4 ... index 5 is 9x9


def pack(flags):
    """Run-length pack a 0/1 list: alternating runs, first a run of 1s (maybe 0)."""
    packed = []
    counter = 0
    want = 1
    for v in flags:
        if v == want:
            counter += 1
        else:
            packed.append(counter)
            want = v
            counter = 1
    if counter > 0:
        packed.append(counter)
    return packed


def unpack(packed):
    """Inverse of pack: [0, 2, 3, 1] gives [0, 0, 1, 1, 1, 0]."""
    flags = []
    state = 1
    for run in packed:
        flags.extend([state] * run)
        state = 1 - state
    return flags


def merge(a, b):
    """OR two flag lists; the result is as long as the longer one."""
    n = max(len(a), len(b))
    a = a + [0] * (n - len(a))
    b = b + [0] * (n - len(b))
    return [1 if (x or y) else 0 for x, y in zip(a, b)]


def parse_body(raw):
    """Check a request body; return (player, list of six flag lists), or raise ValueError."""
    msg = json.loads(raw.decode("utf-8"))
    if not isinstance(msg, dict):
        raise ValueError("body is not an object")
    player = msg.get("player")
    if not isinstance(player, str) or player == "":
        raise ValueError("missing or empty player")
    won = msg.get("won")
    if not isinstance(won, list) or len(won) != SIZES or not all(
            isinstance(w, list) and all(type(x) is int and 0 <= x <= 100000 for x in w) for w in won):
        raise ValueError("won must be a list of six lists of run lengths")
    return player, [unpack(w) for w in won]


class Handler(BaseHTTPRequestHandler):
    store = {}  # "game\nplayer" -> list of six flag lists
    lock = threading.Lock()

    def reply(self, status, obj):
        data = json.dumps(obj, separators=(",", ":")).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        parts = self.path.split("/")
        if len(parts) != 4 or parts[1] != "apps" or parts[2] == "" or parts[3] != "sync":
            return self.reply(404, {"error": "not found"})
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            player, won = parse_body(raw)
        except ValueError as e:  # also invalid JSON or UTF-8
            return self.reply(400, {"error": str(e)})
        key = parts[2] + "\n" + player
        with self.lock:
            old = self.store.get(key, [[] for _ in range(SIZES)])
            self.store[key] = [merge(old[i], won[i]) for i in range(SIZES)]
            merged = [pack(flags) for flags in self.store[key]]
        self.reply(200, merged)


def main():
    ap = argparse.ArgumentParser(description="Stand-in for the game's sync server (tests only).")
    ap.add_argument("--cert", required=True, help="certificate PEM file")
    ap.add_argument("--key", required=True, help="private key PEM file")
    ap.add_argument("--bind", default="127.0.0.2", help="bind address (default 127.0.0.2)")
    ap.add_argument("--port", type=int, default=443, help="port (default 443)")
    args = ap.parse_args()

    httpd = ThreadingHTTPServer((args.bind, args.port), Handler)
    httpd.daemon_threads = True
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(args.cert, args.key)
    httpd.socket = ctx.wrap_socket(httpd.socket, server_side=True)
    sys.stderr.write("sync stand-in listening on https://%s:%d\n" % (args.bind, args.port))
    sys.stderr.flush()
    httpd.serve_forever()


if __name__ == "__main__":
    main()
