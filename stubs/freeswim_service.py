#!/usr/bin/env python3
"""Stand-in for the FreeSwim web service, which cannot be had here (a replacement, not the real one).

Answers the app's POSTs of JSON: login, checkvisit and logvisit, from the centres and students of a
data file (freeswim_data.json beside it). Visits are counted per centre, student and day, in memory.
Listens on 127.0.0.1 and prints its base URL, the app's freeswim.apiurl.

    python3 stubs/freeswim_service.py [--port 8080] [--data stubs/freeswim_data.json]
"""
import argparse
import datetime
import json
import os
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA = {}
VISITS = {}
LOCK = threading.Lock()


def centre_for(body):
    for centre in DATA["centres"]:
        if centre["Key1"] == body.get("Key1") and centre["Key2"] == body.get("Key2"):
            return centre
    return None


def student_for(body):
    return next((s for s in DATA["students"] if s["KeyCode"] == body.get("KeyCode")), None)


def login(body):
    for centre in DATA["centres"]:
        if centre["Username"] == body.get("Username") and centre["Password"] == body.get("Password"):
            return 200, {k: centre[k] for k in ("CentreName", "Key1", "Key2")}
    return 401, None


def visit(body, check):
    centre = centre_for(body)
    if centre is None:
        return 401, None
    student = student_for(body)
    if student is None:
        return 200, {"Success": False, "ErrorMessage": "No student has that code"}
    key = (centre["Key1"], student["KeyCode"], datetime.date.today())
    with LOCK:
        count = VISITS.get(key, 0)
        if not check or count == 0:
            VISITS[key] = count + 1
    if not check:
        return 200, {"Success": True}
    answer = {k: v for k, v in student.items() if k != "KeyCode"}
    return 200, dict(answer, Success=True, VisitCount=count)


METHODS = {
    "login": login,
    "checkvisit": lambda body: visit(body, True),
    "logvisit": lambda body: visit(body, False),
}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        method = METHODS.get(self.path.rstrip("/").rsplit("/", 1)[-1])
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        except ValueError:
            method, body = None, None
        status, answer = method(body) if method and isinstance(body, dict) else (400, None)
        data = json.dumps(answer).encode() if answer is not None else b""
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8080, help="0 takes a free port")
    parser.add_argument("--data", default=os.path.join(os.path.dirname(__file__), "freeswim_data.json"))
    args = parser.parse_args()
    with open(args.data) as f:
        DATA.update(json.load(f))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("http://127.0.0.1:%d/" % server.server_port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
