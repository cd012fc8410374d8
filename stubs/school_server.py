#!/usr/bin/env python3
"""Stand-in for the school's web server, which this app shows and uploads to.

It serves a small page for any other GET path (MobileVersion/<controller>/<action>, Home/Custom,
...), takes the app's multipart uploads, stores each file under DATA/files/ and its text parts as a
line of DATA/uploads.jsonl, answers {"message": <new id>, "fileurl": "/files/<stored name>"},
serves the stored files under /files/, and records error reports in DATA/errors.jsonl.

usage: python3 stubs/school_server.py [--port 8080] [--data server-data]
"""
import argparse, html, json, os, re, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

UPLOAD_PATHS = ("MobileVersion/Message/SendMessageUploadFile", "MobileVersion/Message/UploadTempFile",
                "Mobile/Messaging")
ERROR_PATH = "Mobile/ErrorReport"

PAGE = """<!DOCTYPE html>
<html dir="rtl" lang="fa"><head><meta charset="utf-8"><title>{title}</title></head>
<body><h1>{title}</h1><p id="log"></p>
<button onclick="Device.UploadFileFromFileManager('1', 10485760, '', '', 'file', '{token}', '')">ارسال فایل</button>
<button onclick="Device.DownLoadFileFromApi2(location.origin + '/files/' + prompt('نام فایل'), 'file')">دریافت فایل</button>
<script>
function log(text) {{ document.getElementById('log').textContent = text; }}
function PageLoaded() {{ log('PageLoaded'); }}
function HandleBack() {{ history.back(); }}
function ShowHelpWindow() {{ log('{title}'); }}
function ReloadConversation() {{ location.reload(); }}
function ReciveMessage() {{ log('ReciveMessage'); }}
function PreviewUploadedTempFileFromDevice(name, url, id) {{ log(name + ' ' + url + ' ' + id); }}
</script></body></html>
"""


class SchoolServer(ThreadingHTTPServer):
    def __init__(self, port, data):
        super().__init__(("127.0.0.1", port), Handler)
        self.data = data
        self.lock = threading.Lock()
        os.makedirs(os.path.join(data, "files"), exist_ok=True)

    def record(self, log_name, entry):
        """Appends entry to a log with the next id (1 for the first) and returns that id."""
        with self.lock:
            path = os.path.join(self.data, log_name)
            count = sum(1 for _ in open(path, encoding="utf-8")) if os.path.exists(path) else 0
            entry["id"] = count + 1
            with open(path, "a", encoding="utf-8") as log:
                log.write(json.dumps(entry, ensure_ascii=False) + "\n")
            return entry["id"]


def parse_multipart(body, content_type):
    """Splits a multipart/form-data body into its text fields and its files (name, file name, bytes)."""
    boundary = re.search(r'boundary="?([^";]+)"?', content_type).group(1).encode()
    fields, files = {}, []
    for chunk in body.split(b"--" + boundary)[1:-1]:
        head, _, data = chunk[2:].partition(b"\r\n\r\n")
        data = data[:-2]
        head = head.decode("utf-8")
        name = re.search(r'; name="([^"]*)"', head).group(1)
        filename = re.search(r'; filename="([^"]*)"', head)
        if filename:
            files.append((name, filename.group(1), data))
        else:
            fields[name] = data.decode("utf-8")
    return fields, files


class Handler(BaseHTTPRequestHandler):
    def route(self):
        return re.sub("/+", "/", urlsplit(self.path).path).strip("/")

    def answer(self, status, body, content_type):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def answer_json(self, value):
        self.answer(200, json.dumps(value).encode(), "application/json; charset=utf-8")

    def do_GET(self):
        route = unquote(self.route())
        if route.startswith("files/"):
            path = os.path.join(self.server.data, "files", os.path.basename(route))
            if not os.path.isfile(path):
                return self.answer(404, b"not found", "text/plain")
            with open(path, "rb") as stored:
                return self.answer(200, stored.read(), "application/octet-stream")
        token = parse_qs(urlsplit(self.path).query).get("token", [""])[0]
        page = PAGE.format(title=html.escape(route), token=html.escape(token, quote=True))
        self.answer(200, page.encode(), "text/html; charset=utf-8")

    def do_POST(self):
        route = self.route()
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        content_type = self.headers.get("Content-Type", "")
        if route == ERROR_PATH:
            fields = {k: v[0] for k, v in parse_qs(body.decode("utf-8")).items()}
            return self.answer_json({"message": self.server.record("errors.jsonl", fields)})
        if route not in UPLOAD_PATHS or not content_type.startswith("multipart/form-data"):
            return self.answer(404, b"not found", "text/plain")
        fields, files = parse_multipart(body, content_type)
        if not files:
            return self.answer(400, b"no file", "text/plain")
        _, filename, data = files[0]
        entry = {"path": route, "fields": fields, "name": filename}
        with self.server.lock:
            stored = "%d_%s" % (len(os.listdir(os.path.join(self.server.data, "files"))) + 1,
                                os.path.basename(filename))
            with open(os.path.join(self.server.data, "files", stored), "wb") as out:
                out.write(data)
        entry["file"] = stored
        self.answer_json({"message": self.server.record("uploads.jsonl", entry), "fileurl": "/files/" + stored})

    def log_message(self, format, *args):
        pass


if __name__ == "__main__":
    parser = argparse.ArgumentParser(description="stand-in school server")
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--data", default="server-data")
    options = parser.parse_args()
    server = SchoolServer(options.port, options.data)
    print("school server on http://localhost:%d/ storing in %s" % (options.port, options.data), flush=True)
    server.serve_forever()
