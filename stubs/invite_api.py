#!/usr/bin/env python3
"""Stand-in for the invite API host, which can't be reached from here.

Serves GET /method/facebook.users.invite over HTTPS on 127.0.0.1:443, the URL InviteFriendsScreen
fetches. At start it makes a self-signed certificate for that host (openssl) and a Java truststore
holding it (keytool) in DIR, so the emulator's JVM can trust it with
-Djavax.net.ssl.trustStore=DIR/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit.
It answers from the request's parameters: a missing or empty required one (the keys api_key and
session_key need only be there: the MIDlet keeps them hidden and may send them null or empty) gives
{"error_code": 100, "error_msg": ...}; otherwise a JSON list with one
{"email": ..., "invite_status": ...} per comma-separated address in `emails`
(INVITED, or ALREADY_INVITED for an address invited before in this run). It logs what it got.
Usage: invite_api.py DIR
"""
import http.server, json, os, ssl, subprocess, sys, urllib.parse

HOST = "api.facebook.com"
PATH = "/method/facebook.users.invite"
REQUIRED = ["api_key", "call_id", "emails", "method", "session_key", "v", "sig"]
KEYS = ["api_key", "session_key"]
invited = set()


def make_certificate(folder):
    cert, key, store = (os.path.join(folder, n) for n in ("cert.pem", "key.pem", "truststore.jks"))
    subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "30",
                    "-keyout", key, "-out", cert, "-subj", "/CN=" + HOST,
                    "-addext", "subjectAltName=DNS:" + HOST], check=True, capture_output=True)
    if os.path.exists(store):
        os.remove(store)
    subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "invite-api", "-file", cert,
                    "-keystore", store, "-storepass", "changeit"], check=True, capture_output=True)
    return cert, key


class Handler(http.server.BaseHTTPRequestHandler):
    def do_GET(self):
        url = urllib.parse.urlsplit(self.path)
        if url.path != PATH:
            self.send_error(404)
            return
        params = urllib.parse.parse_qs(url.query, keep_blank_values=True)
        missing = [p for p in REQUIRED if p not in params or (p not in KEYS and not params[p][0])]
        if missing:
            reply = {"error_code": 100, "error_msg": "param %s missing" % missing[0]}
        else:
            emails = [e.strip() for e in params["emails"][0].split(",") if e.strip()]
            reply = [{"email": e, "invite_status": "ALREADY_INVITED" if e in invited else "INVITED"}
                     for e in emails]
            invited.update(emails)
        self.log_message("invite %s -> %s", params.get("emails", [None])[0], json.dumps(reply))
        body = json.dumps(reply).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    folder = sys.argv[1]
    os.makedirs(folder, exist_ok=True)
    cert, key = make_certificate(folder)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    server = http.server.HTTPServer(("127.0.0.1", 443), Handler)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    print("invite API stand-in on https://%s:443%s" % (HOST, PATH), flush=True)
    server.serve_forever()
