#!/usr/bin/env python3
"""Stand-in for the salon's shop API server (and the realtime database's REST form), which can't be
had here. Serves the paths of the app's ApiInterface under /api/ and the database tree under /db/
from shop_data.json, records customers, bookings and orders in memory, and serves a placeholder
image under /images/. Usage: shop_server.py [port]  (the app's settings point at 127.0.0.1:8089)"""
import itertools, json, os, re, struct, sys, threading, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "shop_data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
PRODUCTS = {p["id"]: p for products in DATA["products"].values() for p in products}
customers, bookings, orders = [], [], []
ids = itertools.count(1)
lock = threading.Lock()


class ApiError(Exception):
    def __init__(self, code, message):
        super().__init__(message)
        self.code = code


def placeholder_png(name):
    """A 64x64 PNG of one colour, taken from the name."""
    colour = bytes(zlib.crc32(name.encode()).to_bytes(4, "big")[:3])
    rows = b"".join(b"\0" + colour * 64 for _ in range(64))
    chunk = lambda kind, data: struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 64, 64, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def required(form, *names):
    values = []
    for name in names:
        value = form.get(name, [""])[0].strip()
        if not value:
            raise ApiError(422, f"The {name} field is required")
        values.append(value)
    return values


def get(path):
    if path == "/api/branchList":
        return 200, "OK", DATA["branches"]
    if path == "/api/category":
        return 200, "OK", {"data": DATA["categories"]}
    match = re.fullmatch(r"/api/category/([^/]+)/products", path)
    if match:
        if match.group(1) not in DATA["products"]:
            raise ApiError(404, f"Unknown category {match.group(1)}")
        return 200, "OK", {"data": DATA["products"][match.group(1)]}
    match = re.fullmatch(r"/db((?:/[^/]+)*)\.json", path)
    if match:
        node = DATA["database"]
        for key in filter(None, match.group(1).split("/")):
            node = node.get(key) if isinstance(node, dict) else None
        return 200, "OK", node
    raise ApiError(404, f"No such path {path}")


def post(path, form, query):
    with lock:
        if path == "/api/create/customer":
            name, mobile = required(form, "name", "mobile")
            if any(c["mobile"] == mobile for c in customers):
                raise ApiError(409, f"{mobile} is already a member")
            customers.append({"id": next(ids), "name": name, "mobile": mobile})
            return 201, "Your membership request is received", {"data": str(customers[-1]["id"])}
        if path == "/api/booking":
            name, mobile, start, branch = required(form, "name", "mobile_number", "start_date", "branch_id")
            if not any(str(b["id"]) == branch for b in DATA["branches"]):
                raise ApiError(422, f"Unknown branch {branch}")
            bookings.append({"id": next(ids), "branch_id": branch, "startind_date_time": start, "mobile_number": mobile, "name": name})
            booking = dict(bookings[-1])
            del booking["name"]
            return 201, "Created", booking
        if path == "/api/order":
            mobile, = required(form, "mobile_number")
            products = query.get("products[]", [])
            if not products:
                raise ApiError(422, "No products in the order")
            unknown = [p for p in products if not p.isdigit() or int(p) not in PRODUCTS]
            if unknown:
                raise ApiError(422, f"Unknown product {unknown[0]}")
            serial = f"tg-{next(ids):05d}"
            orders.append({"serial": serial, "mobile_number": mobile, "products": products,
                           "note": form.get("additional_notes", [""])[0]})
            return 201, "Created", {"data": serial}
    raise ApiError(404, f"No such path {path}")


class Handler(BaseHTTPRequestHandler):
    def reply(self, handle):
        url = urlsplit(self.path)
        try:
            if url.path.startswith("/images/"):
                body, kind, code, reason = placeholder_png(url.path), "image/png", 200, "OK"
            else:
                code, reason, data = handle(url)
                body, kind = json.dumps(data).encode(), "application/json"
        except ApiError as error:
            code, reason, kind = error.code, None, "application/json"
            body = json.dumps({"error": str(error), "code": error.code}).encode()
        self.send_response(code, reason)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        self.reply(lambda url: get(url.path))

    def do_POST(self):
        length = int(self.headers.get("Content-Length", 0))
        form = parse_qs(self.rfile.read(length).decode())
        self.reply(lambda url: post(url.path, form, parse_qs(url.query)))


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print(f"shop API stand-in on http://127.0.0.1:{port}/", flush=True)
    server.serve_forever()
