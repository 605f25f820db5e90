#!/usr/bin/env python3
"""Stand-in for the IPTV provider (an Xtream Codes panel), for runs and tests only.

Serves what core/Catalog.kt calls: player_api.php (account info, categories, streams, series,
series info, VOD info, EPG with archive flags and base64 titles), the stream paths
/live, /movie, /series and /timeshift (a tiny generated MPEG-TS; live also as .m3u8), an M3U
playlist at /get.php and the logos and posters at /img. The catalog comes from
provider_catalog.json beside this file; the EPG is computed around the current time. Username and
password are checked on every call. State: the number of streams each account is receiving.

Usage: python3 stubs/provider.py [PORT ...]   (default 8101 8102; listens on 127.0.0.1 only)
"""
import base64
import json
import os
import re
import struct
import sys
import threading
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "provider_catalog.json")) as f:
    DATA = json.load(f)
ACCOUNTS = {a["username"]: a for a in DATA["accounts"]}
CHANNELS = {c["id"]: c for c in DATA["channels"]}
MOVIES = {m["id"]: m for m in DATA["movies"]}
SERIES = {s["id"]: s for s in DATA["series"]}
active = {}  # username -> streams being sent now
lock = threading.Lock()


def episodes(s):
    """Season -> [(episode id, number, title)]; the id joins series, season and number."""
    return {k: [(f"{s['id']}{int(k):02d}{n:02d}", n, t) for n, t in enumerate(titles, 1)]
            for k, titles in s["seasons"].items()}


EPISODES = {eid: s for s in DATA["series"] for eps in episodes(s).values() for eid, _, _ in eps}


def mpeg_crc(data):
    crc = 0xFFFFFFFF
    for b in data:
        crc ^= b << 24
        for _ in range(8):
            crc = ((crc << 1) ^ 0x04C11DB7) if crc & 0x80000000 else crc << 1
            crc &= 0xFFFFFFFF
    return crc


def ts_packet(pid, payload):
    body = bytes([0x47, 0x40 | (pid >> 8), pid & 0xFF, 0x10]) + b"\x00" + payload
    return body + b"\xff" * (188 - len(body))


def section(table_id, ext_id, body):
    head = bytes([table_id]) + struct.pack(">H", 0xB000 | (len(body) + 9)) + struct.pack(">H", ext_id) + b"\xc1\x00\x00"
    return head + body + struct.pack(">I", mpeg_crc(head + body))


# PAT -> program 1 at PID 0x1000; PMT: PCR on PID 0x100 and no elementary stream; then clock
# packets from 0 to 30 minutes. A player finds nothing to decode (Robolectric has no decoders), so it
# runs the clock, seeks within the 30 minutes and reaches the end like a real title.
def pcr_packet(pid, seconds):
    base = int(seconds * 90000)
    field = bytes([183, 0x10]) + struct.pack(">IH", base >> 1, ((base & 1) << 15) | 0x7E00) + b"\xff" * 176
    return bytes([0x47, pid >> 8, pid & 0xFF, 0x20]) + field


MEDIA = (ts_packet(0, section(0x00, 1, struct.pack(">HH", 1, 0xE000 | 0x1000)))
         + ts_packet(0x1000, section(0x02, 1, struct.pack(">HH", 0xE100, 0xF000)))
         + pcr_packet(0x100, 0)
         + (bytes([0x47, 0x1F, 0xFF, 0x10]) + b"\xff" * 184) * 8
         + pcr_packet(0x100, 30 * 60))


def png():
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 1, 1, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(b"\x00\x30\x60\xc0")) + chunk(b"IEND", b""))


PNG = png()


def local(ts):
    return time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(ts))


def epg(c, now):
    """Hourly programmes from 6 h ago to 6 h ahead; ended ones inside the archive window are recorded."""
    if not c["shows"]:
        return []
    hour = int(now) // 3600 * 3600
    out = []
    for i in range(-6, 6):
        start, stop = hour + i * 3600, hour + (i + 1) * 3600
        title = c["shows"][(hour // 3600 + i) % len(c["shows"])]
        recorded = c["archive_days"] > 0 and stop <= now and start >= now - c["archive_days"] * 86400
        out.append({
            "id": str(start), "epg_id": c["epg"], "channel_id": c["epg"], "lang": "en",
            "title": base64.b64encode(title.encode()).decode(),
            "description": base64.b64encode(f"{title} on {c['name']}.".encode()).decode(),
            "start": local(start), "end": local(stop),
            "start_timestamp": str(start), "stop_timestamp": str(stop),
            "now_playing": 1 if start <= now < stop else 0, "has_archive": 1 if recorded else 0,
        })
    return out


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        sys.stderr.write("provider: " + fmt % args + "\n")

    def send(self, code, body, ctype="application/json"):
        if not isinstance(body, (bytes, str)):
            body = json.dumps(body)
        if isinstance(body, str):
            body = body.encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def base(self):
        return "http://" + (self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_port)

    def account(self, user, password):
        a = ACCOUNTS.get(user)
        return a if a and a["password"] == password else None

    def do_GET(self):
        url = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        parts = [p for p in url.path.split("/") if p]
        if url.path == "/player_api.php":
            return self.api(q)
        if url.path == "/get.php":
            return self.m3u(q)
        if len(parts) == 2 and parts[0] == "img":
            return self.send(200, PNG, "image/png")
        if len(parts) >= 4 and parts[0] in ("live", "movie", "series", "timeshift"):
            return self.stream(parts)
        self.send(404, {"error": "not found"})

    def api(self, q):
        a = self.account(q.get("username"), q.get("password"))
        if not a:
            return self.send(200, {"user_info": {"auth": 0}})
        action, base, now = q.get("action"), self.base(), time.time()
        cat = q.get("category_id")
        if action is None:
            with lock:
                cons = active.get(a["username"], 0)
            host = urlsplit(base)
            return self.send(200, {
                "user_info": {"username": a["username"], "password": a["password"], "auth": 1, "status": "Active",
                              "exp_date": str(a["exp_date"]), "is_trial": "0", "active_cons": str(cons),
                              "max_connections": str(a["max_connections"]),
                              "allowed_output_formats": ["m3u8", "ts"]},
                "server_info": {"url": host.hostname, "port": str(host.port), "server_protocol": "http",
                                "timezone": time.strftime("%Z"), "timestamp_now": int(now)}})
        cats = lambda key: [{"category_id": c["id"], "category_name": c["name"], "parent_id": 0} for c in DATA[key]]
        if action == "get_live_categories":
            return self.send(200, cats("live_categories"))
        if action == "get_vod_categories":
            return self.send(200, cats("vod_categories"))
        if action == "get_series_categories":
            return self.send(200, cats("series_categories"))
        if action == "get_live_streams":
            return self.send(200, [{
                "num": n, "name": c["name"], "stream_type": "live", "stream_id": c["id"],
                "stream_icon": f"{base}/img/ch{c['id']}.png", "epg_channel_id": c["epg"], "category_id": c["cat"],
                "tv_archive": 1 if c["archive_days"] else 0, "tv_archive_duration": c["archive_days"]}
                for n, c in enumerate(DATA["channels"], 1) if cat in (None, c["cat"])])
        if action == "get_vod_streams":
            return self.send(200, [{
                "num": n, "name": m["name"], "stream_type": "movie", "stream_id": m["id"],
                "stream_icon": f"{base}/img/mv{m['id']}.png", "rating": m["rating"], "added": str(m["added"]),
                "category_id": m["cat"], "container_extension": m["ext"]}
                for n, m in enumerate(DATA["movies"], 1) if cat in (None, m["cat"])])
        if action == "get_series":
            return self.send(200, [{
                "num": n, "name": s["name"], "series_id": s["id"], "cover": f"{base}/img/sr{s['id']}.png",
                "plot": s["plot"], "genre": s["genre"], "rating": s["rating"], "category_id": s["cat"],
                "last_modified": str(s["modified"]), "releaseDate": s["releaseDate"]}
                for n, s in enumerate(DATA["series"], 1) if cat in (None, s["cat"])])
        if action == "get_vod_info":
            m = MOVIES.get(int(q.get("vod_id", "0") or 0))
            if not m:
                return self.send(200, [])
            return self.send(200, {
                "info": {"movie_image": f"{base}/img/mv{m['id']}.png", "backdrop_path": [f"{base}/img/bd{m['id']}.png"],
                         "youtube_trailer": m["trailer"], **{k: m[k] for k in ("plot", "cast", "director", "genre", "releasedate", "rating", "duration")}},
                "movie_data": {"stream_id": m["id"], "name": m["name"], "added": str(m["added"]),
                               "category_id": m["cat"], "container_extension": m["ext"]}})
        if action == "get_series_info":
            s = SERIES.get(int(q.get("series_id", "0") or 0))
            if not s:
                return self.send(200, [])
            return self.send(200, {
                "seasons": [{"season_number": int(k), "name": f"Season {k}"} for k in s["seasons"]],
                "info": {"name": s["name"], "cover": f"{base}/img/sr{s['id']}.png", "backdrop_path": [f"{base}/img/bd{s['id']}.png"],
                         "youtube_trailer": s["trailer"], **{k: s[k] for k in ("plot", "cast", "director", "genre", "releaseDate", "rating")}},
                "episodes": {k: [{"id": eid, "episode_num": n, "title": t, "container_extension": s["ext"], "season": int(k)}
                                 for eid, n, t in eps] for k, eps in episodes(s).items()}})
        if action == "get_simple_data_table":
            c = CHANNELS.get(int(q.get("stream_id", "0") or 0))
            return self.send(200, {"epg_listings": epg(c, now) if c else []})
        self.send(200, [])

    def m3u(self, q):
        a = self.account(q.get("username"), q.get("password"))
        if not a:
            return self.send(403, "")
        base, names = self.base(), {c["id"]: c["name"] for c in DATA["live_categories"]}
        lines = ["#EXTM3U"]
        for c in DATA["channels"]:
            lines.append(f'#EXTINF:-1 tvg-id="{c["epg"] or ""}" tvg-name="{c["name"]}" tvg-logo="{base}/img/ch{c["id"]}.png" '
                         f'group-title="{names[c["cat"]]}",{c["name"]}')
            lines.append(f"{base}/live/{a['username']}/{a['password']}/{c['id']}.ts")
        self.send(200, "\n".join(lines) + "\n", "audio/x-mpegurl")

    def stream(self, parts):
        kind, user, password, *rest = parts
        a = self.account(user, password)
        if not a:
            return self.send(403, "")
        sid, _, ext = rest[-1].partition(".")
        sid = int(sid) if sid.isdigit() else 0
        if kind == "live":
            ok = sid in CHANNELS and ext in ("ts", "m3u8") and len(rest) == 1
            if ok and ext == "m3u8":
                return self.send(200, f"#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n"
                                      f"#EXTINF:2.0,\n{sid}.ts\n#EXT-X-ENDLIST\n", "application/vnd.apple.mpegurl")
        elif kind == "movie":
            ok = sid in MOVIES and MOVIES[sid]["ext"] == ext
        elif kind == "series":
            ok = str(sid) in EPISODES and EPISODES[str(sid)]["ext"] == ext
        else:  # timeshift/{user}/{pass}/{minutes}/{yyyy-MM-dd:HH-mm}/{id}.ts
            c = CHANNELS.get(sid)
            m = re.fullmatch(r"(\d+)/(\d{4}-\d\d-\d\d):(\d\d)-(\d\d)/\d+\.ts", "/".join(rest))
            ok = bool(c and m and c["archive_days"])
            if ok:
                start = time.mktime(time.strptime(f"{m[2]} {m[3]}:{m[4]}", "%Y-%m-%d %H:%M"))
                ok = time.time() - c["archive_days"] * 86400 <= start and start + int(m[1]) * 60 <= time.time() + 60
        if not ok:
            return self.send(404, "")
        with lock:
            active[user] = active.get(user, 0) + 1
        try:
            self.send(200, MEDIA, "video/mp2t")
        finally:
            with lock:
                active[user] -= 1


def main():
    ports = [int(p) for p in sys.argv[1:]] or [8101, 8102]
    servers = [ThreadingHTTPServer(("127.0.0.1", p), Handler) for p in ports]
    for s in servers[1:]:
        threading.Thread(target=s.serve_forever, daemon=True).start()
    print("provider stand-in on " + ", ".join(f"127.0.0.1:{p}" for p in ports), flush=True)
    servers[0].serve_forever()


if __name__ == "__main__":
    main()
