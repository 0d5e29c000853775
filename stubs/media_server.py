#!/usr/bin/env python3
"""Stand-in for KIDS PANG's media server (media-server.example), which can't be had here.

Serves on 127.0.0.1 at the port given on the command line, under /media_app/, the endpoints that
JSON_POST posts to, from the data in media_data.json beside it; images are one plain placeholder.
Usage: python3 stubs/media_server.py PORT
"""
import datetime
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "media_data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
with open(os.path.join(HERE, "image.png"), "rb") as f:
    IMAGE = f.read()

ROOT = "/media_app/"
IMAGES = {ROOT + item[key] for group in ("menus", "categories", "movies", "start_ads", "noti", "end_ads")
          for item in DATA[group] for key in ("menu_img", "category_img", "movie_img", "movie_set_img", "ad_file")
          if item.get(key)}
MOVIES = {ROOT + movie["movie_url"] for movie in DATA["movies"]}
sent = []  # requests sent while it runs, oldest first


def menu_load(form, host):
    return {"List": [dict(menu, category_count=str(sum(c["menu_index"] == menu["menu_index"] for c in DATA["categories"])))
                     for menu in DATA["menus"]]}


def category_load(form, host):
    return {"List": [{"category_index": c["category_index"], "category_name": c["category_name"],
                      "category_img": c["category_img"],
                      "movie_count": str(sum(m["category_index"] == c["category_index"] for m in DATA["movies"]))}
                     for c in DATA["categories"] if c["menu_index"] == form.get("category_type")]}


def movies_load(form, host):
    movies = []
    for m in DATA["movies"]:
        if m["category_index"] == form.get("category_index"):
            movie = {k: v for k, v in m.items() if k != "category_index"}
            movie["movie_url"] = host + m["movie_url"]
            if "movie_img" in m:
                movie["movie_img"] = host + m["movie_img"]
            movies.append(movie)
    return {"List": movies}


def all_requests():
    return DATA["requests"] + sent[::-1]


def request_list(form, host):
    return {"List": [{k: r[k] for k in ("board_index", "board_title", "board_creat", "board_type")} for r in all_requests()]}


def request_detail(form, host):
    for r in all_requests():
        if r["board_index"] == form.get("board_index"):
            return {"Content": {k: r[k] for k in ("board_type", "board_title", "board_creat", "board_content")},
                    "Re": r.get("re")}
    return {"Content": None, "Re": None}


def request_send(form, host):
    index = str(len(DATA["requests"]) + len(sent) + 1)
    sent.append({"board_index": index, "board_title": form.get("title", ""), "board_creat": datetime.date.today().isoformat(),
                 "board_type": "B", "board_content": form.get("content", "")})
    return {"result": "OK", "board_index": index}


def logged(form, host):
    return {"result": "OK"}


def app_info(form, host):
    return {"Ver": {"AOS": DATA["version"]}, "Ad": DATA["start_ads"], "Noti": DATA["noti"]}


def app_finish_ad(form, host):
    return {"Ad": DATA["end_ads"]}


ENDPOINTS = {"menu_load.php": menu_load, "category_load.php": category_load, "movies_load.php": movies_load,
             "request_list.php": request_list, "request_detail.php": request_detail, "request_send.php": request_send,
             "error_send.php": logged, "ad_log.php": logged, "app_info.php": app_info, "app_finish_ad.php": app_finish_ad}


class Handler(BaseHTTPRequestHandler):
    def answer(self, code, body, kind):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        name = self.path[len(ROOT + "APP/"):] if self.path.startswith(ROOT + "APP/") else None
        length = int(self.headers.get("Content-Length", 0))
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode("utf-8")).items()}
        if name not in ENDPOINTS:
            return self.answer(404, b"{}", "application/json")
        if ENDPOINTS[name] is logged:
            print("media server:", name, form, flush=True)
        result = ENDPOINTS[name](form, "http://%s%s" % (self.headers.get("Host"), ROOT))
        self.answer(200, json.dumps(result, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8")

    def log_message(self, format, *args):
        pass

    def do_GET(self):
        if self.path in IMAGES:
            return self.answer(200, IMAGE, "image/png")
        if self.path in MOVIES:
            return self.answer(200, b"", "video/mp4")
        self.answer(404, b"", "text/plain")


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
