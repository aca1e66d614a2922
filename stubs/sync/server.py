#!/usr/bin/env python3
# A stand-in for the game's sync server, used by tests and tries.
# It is not the real service: it only keeps won-level flags per (player, game),
# merges them by OR and answers with the merged flags, packed as the app packs them.
#
# Usage: server.py --cert CERT.pem --key KEY.pem [--bind 127.0.0.2] [--port 443]
#                  [--state STATE.json]
"""HTTPS stand-in for the sync endpoint POST /apps/<game>/sync."""

import argparse
import json
import os
import ssl
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

SIZES = 6                  # index 0 is 4x4 ... index 5 is 9x9
MAX_FLAGS = 100000         # refuse absurd run lengths (the app sends 1000)
MAX_BODY = 1 << 20         # 1 MiB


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


def is_run_list(v):
    return isinstance(v, list) and all(
        isinstance(x, int) and not isinstance(x, bool) and x >= 0 for x in v)


class BadRequest(Exception):
    pass


def parse_body(raw, game):
    """Check a request body; return (player, list of six flag lists)."""
    try:
        msg = json.loads(raw.decode("utf-8"))
    except (UnicodeDecodeError, ValueError):
        raise BadRequest("invalid JSON")
    if not isinstance(msg, dict):
        raise BadRequest("body is not an object")
    player = msg.get("player")
    if not isinstance(player, str) or player == "":
        raise BadRequest("missing or empty player")
    if "game" in msg and msg["game"] != game:
        raise BadRequest("game in body does not match path")
    won = msg.get("won")
    if not isinstance(won, list) or len(won) != SIZES or not all(is_run_list(w) for w in won):
        raise BadRequest("won must be a list of six lists of non-negative ints")
    if any(sum(w) > MAX_FLAGS for w in won):
        raise BadRequest("won array too long")
    return player, [unpack(w) for w in won]


class Store:
    """Won flags per (player, game), in memory and optionally in a JSON file."""

    def __init__(self, path=None):
        self.path = path
        self.lock = threading.Lock()
        self.data = {}  # key "game\nplayer" -> list of six flag lists
        if path and os.path.exists(path):
            with open(path, "r", encoding="utf-8") as f:
                saved = json.load(f)
            for key, packed in saved.items():
                self.data[key] = [unpack(p) for p in packed]

    def merge(self, game, player, won):
        key = game + "\n" + player
        with self.lock:
            old = self.data.get(key, [[] for _ in range(SIZES)])
            new = [merge(old[i], won[i]) for i in range(SIZES)]
            self.data[key] = new
            if self.path:
                self._save()
            return [pack(flags) for flags in new]

    def _save(self):
        out = {k: [pack(f) for f in v] for k, v in self.data.items()}
        tmp = self.path + ".tmp"
        with open(tmp, "w", encoding="utf-8") as f:
            json.dump(out, f)
        os.replace(tmp, self.path)


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, client_address):
        # e.g. a failed TLS handshake: one line, no traceback
        err = sys.exc_info()[1]
        if isinstance(err, (ssl.SSLEOFError, ConnectionResetError)):
            note = "connection closed without a request"
        else:
            note = "connection error: %s" % err
        sys.stderr.write("%s %s %s\n" % (
            time.strftime("%Y-%m-%dT%H:%M:%S"), client_address[0], note))
        sys.stderr.flush()


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    timeout = 30  # seconds an idle connection may stay open
    server_version = "SyncStandIn/1"
    store = None  # set in main()

    def setup(self):
        super().setup()                # applies the timeout
        self.request.do_handshake()    # TLS handshake here, not in the accept loop

    def log_message(self, fmt, *args):
        pass  # one line per request is written by log_line instead

    def log_line(self, status, note):
        sys.stderr.write("%s %s %s %s %d %s\n" % (
            time.strftime("%Y-%m-%dT%H:%M:%S"), self.client_address[0],
            self.command, self.path, status, note))
        sys.stderr.flush()

    def reply(self, status, obj, note=""):
        data = json.dumps(obj, separators=(",", ":")).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        if status == 405:
            self.send_header("Allow", "POST")
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)
        self.log_line(status, note)

    def game_from_path(self):
        """Return <game> for /apps/<game>/sync, else None."""
        parts = self.path.split("?", 1)[0].split("/")
        if len(parts) == 4 and parts[0] == "" and parts[1] == "apps" \
                and parts[2] != "" and parts[3] == "sync":
            return parts[2]
        return None

    def drain_body(self):
        try:
            n = int(self.headers.get("Content-Length") or 0)
        except ValueError:
            n = -1
        if 0 < n <= MAX_BODY:
            self.rfile.read(n)
        elif n != 0:
            self.close_connection = True

    def not_post(self):
        self.drain_body()
        if self.game_from_path() is None:
            self.reply(404, {"error": "not found"}, "not found")
        else:
            self.reply(405, {"error": "method not allowed"}, "method not allowed")

    do_GET = do_HEAD = do_PUT = do_DELETE = do_PATCH = do_OPTIONS = not_post

    def do_POST(self):
        game = self.game_from_path()
        if game is None:
            self.drain_body()
            return self.reply(404, {"error": "not found"}, "not found")
        try:
            n = int(self.headers.get("Content-Length", ""))
        except ValueError:
            self.close_connection = True
            return self.reply(411, {"error": "Content-Length required"}, "no length")
        if n < 0 or n > MAX_BODY:
            self.close_connection = True
            return self.reply(413, {"error": "body too large"}, "too large")
        raw = self.rfile.read(n)
        try:
            player, won = parse_body(raw, game)
        except BadRequest as e:
            return self.reply(400, {"error": str(e)}, "bad request: %s" % e)
        merged = self.store.merge(game, player, won)
        counts = ",".join(str(sum(p[0::2])) for p in merged)
        self.reply(200, merged, "player=%r game=%s won=%s" % (player, game, counts))


def main():
    ap = argparse.ArgumentParser(description="Stand-in for the game's sync server (tests only).")
    ap.add_argument("--cert", required=True, help="certificate PEM file")
    ap.add_argument("--key", required=True, help="private key PEM file")
    ap.add_argument("--bind", default="127.0.0.2", help="bind address (default 127.0.0.2)")
    ap.add_argument("--port", type=int, default=443, help="port (default 443)")
    ap.add_argument("--state", default=None, help="optional JSON file to keep flags across restarts")
    args = ap.parse_args()

    Handler.store = Store(args.state)
    httpd = Server((args.bind, args.port), Handler)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(args.cert, args.key)
    httpd.socket = ctx.wrap_socket(httpd.socket, server_side=True,
                                   do_handshake_on_connect=False)  # handshake in worker thread
    sys.stderr.write("sync stand-in listening on https://%s:%d\n" % (args.bind, args.port))
    sys.stderr.flush()
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        httpd.server_close()


if __name__ == "__main__":
    main()
