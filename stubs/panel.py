#!/usr/bin/env python3
"""Stand-in for the device management panel (the app's BuildConfig.API_BASE, core/DeviceApi.kt).

Python 3 standard library only; listens on 127.0.0.1. Keeps real state in a JSON file it creates:
the device registry with activation keys, the playlist attached to each key, each device's status
and message, and which device saw which notification. Config and provider hosts come from
stubs/panel/data.json, files (the update APK, images) from stubs/panel/.

    python3 stubs/panel.py [serve] [--port 8100] [--state target/panel-state.json]
    python3 stubs/panel.py add KEY --host http://127.0.0.1:8101 --username U --password P [--name N]
                               [--type xtream|m3u] [--url M3U_URL] [--expires YYYY-MM-DD]
    python3 stubs/panel.py status DEVICE_ID STATUS [--message TEXT]   (active, blocked, removed, ...)
    python3 stubs/panel.py devices

The port also comes from PANEL_PORT, the state file from PANEL_STATE. add, status and devices talk
to the running panel.
"""
import argparse
import datetime
import json
import mimetypes
import os
import random
import sys
import threading
import urllib.error
import urllib.parse
import urllib.request
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
DATA_DIR = os.path.join(HERE, "panel")
KEY_ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"  # the app's own activation-key alphabet (Device.kt)
NO_PLAYLIST = {"blocked", "disabled", "suspended", "unauthorized", "unofficial", "removed"}


class Panel:
    def __init__(self, path):
        self.path, self.lock = path, threading.Lock()
        self.state = {"devices": {}, "playlists": {}, "notif_seen": {}}
        if os.path.exists(path):
            with open(path) as f:
                self.state.update(json.load(f))

    def save(self):
        os.makedirs(os.path.dirname(os.path.abspath(self.path)), exist_ok=True)
        with open(self.path + ".tmp", "w") as f:
            json.dump(self.state, f, indent=1)
        os.replace(self.path + ".tmp", self.path)

    def register(self, body):
        devices, playlists = self.state["devices"], self.state["playlists"]
        dev = devices.get(body["device_id"])
        if dev is None:
            # A new device keeps the key it proposes unless another device holds it; then the panel
            # issues a fresh one. It is pending until a playlist is attached to its key; a removed
            # device stays removed until then.
            taken = {d["key"] for i, d in devices.items() if i != body["device_id"]}
            key = (body.get("key") or "").strip().upper()
            while not key or key in taken:
                key = "".join(random.choice(KEY_ALPHABET) for _ in range(6))
            dev = devices[body["device_id"]] = {"key": key, "status": "pending", "message": None}
        dev.update({k: body.get(k) for k in ("model", "platform", "app", "room")})
        dev["seen_at"] = now()
        has = dev["key"] in playlists
        return {"status": dev["status"] if dev["status"] != "active" or has else "pending",
                "has_playlist": has, "key": dev["key"]}

    def device(self, device_id, key):
        dev = self.state["devices"].get(device_id or "")
        return dev if dev and dev["key"] == (key or "").strip().upper() else None

    def playlist(self, dev):
        out = {"status": dev["status"], "message": dev.get("message")}
        pl = self.state["playlists"].get(dev["key"])
        if dev["status"] in NO_PLAYLIST or pl is None:
            return out
        exp = pl.get("expires_at")
        if out["status"] == "active" and exp and exp < datetime.date.today().isoformat():
            out.update(status="expired", message=dev.get("message") or "Subscription expired on %s" % exp)
        out.update(expires_at=exp, playlist={k: pl.get(k) for k in ("type", "name", "host", "username", "password", "url")})
        return out

    def add(self, form):
        key = form.get("key", "").strip().upper()
        if not any(d["key"] == key for d in self.state["devices"].values()):
            return 404, "unknown activation key"
        kind = form.get("type") or "xtream"
        if kind == "xtream" and not (form.get("username") and form.get("password")):
            return 400, "username and password required"
        if kind == "m3u" and not (form.get("url") or form.get("host")):
            return 400, "url required"
        self.state["playlists"][key] = {
            "type": kind, "name": form.get("name") or "Playlist",
            "host": form.get("host", "").rstrip("/") or None,
            "username": form.get("username") or None, "password": form.get("password") or None,
            "url": form.get("url") or (form.get("host") if kind == "m3u" else None),
            "expires_at": form.get("expires_at") or None, "added_at": now(),
        }
        for dev in self.state["devices"].values():
            if dev["key"] == key and dev["status"] in ("pending", "removed"):
                dev["status"], dev["message"] = "active", None
        return 200, "playlist attached to %s" % key

    def set_status(self, form):
        dev = self.state["devices"].get(form.get("device_id", ""))
        if dev is None:
            return 404, "unknown device"
        dev["status"], dev["message"] = form.get("status") or "active", form.get("message") or None
        if dev["status"] == "removed":
            self.state["playlists"].pop(dev["key"], None)
        return 200, "%s is %s" % (form["device_id"], dev["status"])


def now():
    return datetime.datetime.now().isoformat(timespec="seconds")


def load_data():
    with open(os.path.join(DATA_DIR, "data.json")) as f:
        return json.load(f)


def with_base(obj, base):
    return json.loads(json.dumps(obj).replace("{base}", base))


class Handler(BaseHTTPRequestHandler):
    panel = None

    def send(self, code, body, ctype="application/json"):
        data = body if isinstance(body, bytes) else (json.dumps(body) if ctype == "application/json" else body).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def read_body(self):
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode()
        if "x-www-form-urlencoded" in (self.headers.get("Content-Type") or ""):
            return {k: v[-1] for k, v in urllib.parse.parse_qs(raw, keep_blank_values=True).items()}
        return json.loads(raw or "{}")

    def do_GET(self):
        url = urllib.parse.urlsplit(self.path)
        q = {k: v[-1] for k, v in urllib.parse.parse_qs(url.query).items()}
        base = "http://" + (self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_port)
        p = self.panel
        with p.lock:
            if url.path == "/v1/device/playlist":
                dev = p.device(q.get("device_id"), q.get("key"))
                if dev is None:
                    return self.send(404, {"error": "unknown device"})
                dev["seen_at"] = now()
                p.save()
                return self.send(200, p.playlist(dev))
            if url.path == "/v1/device/config":
                return self.send(200, with_base(load_data()["config"], base))
            if url.path == "/v1/device/hosts":
                return self.send(200, load_data()["hosts"])
            if url.path == "/admin/devices":
                return self.send(200, {i: dict(d, playlist=p.state["playlists"].get(d["key"]))
                                       for i, d in p.state["devices"].items()})
        if url.path.startswith("/files/"):
            f = os.path.join(DATA_DIR, os.path.basename(url.path))
            if os.path.isfile(f) and not f.endswith(".json"):
                with open(f, "rb") as fh:
                    return self.send(200, fh.read(), mimetypes.guess_type(f)[0] or "application/octet-stream")
        self.send(404, {"error": "not found"})

    def do_POST(self):
        path = urllib.parse.urlsplit(self.path).path
        try:
            body = self.read_body()
        except ValueError:
            return self.send(400, {"error": "bad body"})
        p = self.panel
        with p.lock:
            if path == "/v1/device/register":
                if not body.get("device_id"):
                    return self.send(400, {"error": "device_id required"})
                resp = p.register(body)
                p.save()
                return self.send(200, resp)
            if path == "/v1/device/notif_seen":
                if p.state["devices"].get(body.get("device_id") or "") is None:
                    return self.send(404, {"error": "unknown device"})
                seen = p.state["notif_seen"].setdefault(str(body.get("id")), [])
                if body["device_id"] not in seen:
                    seen.append(body["device_id"])
                p.save()
                return self.send(200, {})
            if path in ("/add", "/admin/status"):
                code, msg = (p.add if path == "/add" else p.set_status)(body)
                if code == 200:
                    p.save()
                return self.send(code, msg + "\n", "text/plain; charset=utf-8")
        self.send(404, {"error": "not found"})

    def log_message(self, fmt, *args):
        sys.stderr.write("panel: " + fmt % args + "\n")


def admin(port, path, form=None):
    req = urllib.request.Request("http://127.0.0.1:%d%s" % (port, path),
                                 data=urllib.parse.urlencode(form).encode() if form is not None else None)
    try:
        with urllib.request.urlopen(req) as r:
            print(r.read().decode().rstrip())
    except urllib.error.HTTPError as e:
        sys.exit("%d: %s" % (e.code, e.read().decode().rstrip()))


def main():
    ap = argparse.ArgumentParser(description="Device management panel stand-in.")
    ap.add_argument("--port", type=int, default=int(os.environ.get("PANEL_PORT", "8100")))
    ap.add_argument("--state", default=os.environ.get("PANEL_STATE", os.path.join(HERE, "..", "target", "panel-state.json")))
    sub = ap.add_subparsers(dest="cmd")
    sub.add_parser("serve")
    a = sub.add_parser("add", help="attach a playlist to an activation key (as the pairing portal does)")
    a.add_argument("key")
    for f in ("host", "username", "password", "name", "url", "expires"):
        a.add_argument("--" + f, default="")
    a.add_argument("--type", default="xtream", choices=["xtream", "m3u"])
    s = sub.add_parser("status", help="set a device's status and message")
    s.add_argument("device_id")
    s.add_argument("status")
    s.add_argument("--message", default="")
    sub.add_parser("devices", help="list the registered devices")
    args = ap.parse_args()

    if args.cmd == "add":
        return admin(args.port, "/add", {"key": args.key, "type": args.type, "host": args.host, "url": args.url,
                                         "username": args.username, "password": args.password,
                                         "name": args.name, "expires_at": args.expires, "human": "1"})
    if args.cmd == "status":
        return admin(args.port, "/admin/status", {"device_id": args.device_id, "status": args.status,
                                                  "message": args.message})
    if args.cmd == "devices":
        return admin(args.port, "/admin/devices")
    Handler.panel = Panel(args.state)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("panel stand-in on http://127.0.0.1:%d/ (state %s)" % (args.port, os.path.abspath(args.state)), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
