#!/usr/bin/env python3
"""Stand-in for the TMDB API (v3) calls core/Tmdb.kt makes: search/movie, search/tv,
movie/{id}/videos and tv/{id}/videos, answered from the titles in tmdb.json, and the image host's
backdrops (a small PNG for each backdrop_path there, under any size prefix, e.g. /img/iron-harbor.jpg).

Usage: python3 stubs/tmdb.py [PORT]   (default 8103; listens on 127.0.0.1 only); run the app with
-Diptv.tmdb_base=http://127.0.0.1:8103/3 -Diptv.tmdb_img=http://127.0.0.1:8103/img. Search matches
the query case-insensitively inside a title, as TMDB's does for these titles. Takes no API key.
"""
import json
import os
import struct
import sys
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "tmdb.json")))


BACKDROPS = {t["backdrop_path"] for kind in DATA.values() for t in kind if t.get("backdrop_path")}


def backdrop_png(path):
    """A 32x18 image in one colour taken from the path, so each title's backdrop differs."""
    rgb = bytes((zlib.crc32(path.encode()) >> s) & 0x7F for s in (0, 8, 16))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 32, 18, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress((b"\x00" + rgb * 32) * 18)) + chunk(b"IEND", b""))


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        name = "/" + url.path.rsplit("/", 1)[-1]
        if name in BACKDROPS:
            raw = backdrop_png(name)
            self.send_response(200)
            self.send_header("Content-Type", "image/png")
            self.send_header("Content-Length", str(len(raw)))
            self.end_headers()
            return self.wfile.write(raw)
        parts = url.path.strip("/").split("/")
        # The API version segment is optional, so the base may be given with or without /3.
        parts = parts if parts[:1] == ["3"] else ["3"] + parts
        if parts[:2] == ["3", "search"] and len(parts) == 3 and parts[2] in DATA:
            q = parse_qs(url.query).get("query", [""])[0].strip().lower()
            hits = [t for t in DATA[parts[2]] if q and q in t["title"].lower()]
            key = "title" if parts[2] == "movie" else "name"
            results = [{"id": t["id"], key: t["title"], "backdrop_path": t.get("backdrop_path")} for t in hits]
            return self.send(200, {"page": 1, "results": results, "total_results": len(results)})
        if len(parts) == 4 and parts[0] == "3" and parts[1] in DATA and parts[3] == "videos":
            for t in DATA[parts[1]]:
                if str(t["id"]) == parts[2]:
                    return self.send(200, {"id": t["id"], "results": t.get("videos", [])})
        self.send(404, {"success": False, "status_code": 34, "status_message": "The resource you requested could not be found."})

    def send(self, code, body):
        raw = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def log_message(self, fmt, *args):
        sys.stderr.write("tmdb: " + fmt % args + "\n")


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8103
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print(f"tmdb stand-in on 127.0.0.1:{port}", flush=True)
    server.serve_forever()
