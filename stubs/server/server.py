#!/usr/bin/env python3
# Stand-in for the app's back end, which can't be had here. One small HTTP server on 127.0.0.1
# that does the real work on the sample data in data/ beside it:
#   /gate?sid=N&reqData=...   the gate API that HttpDataService calls (accounts, vehicle
#                             location and tracks, version, violations); JSON replies
#                             {"status":{"code","msg"},"data":{...}}, code "0" for success
#   /traffic/hot|detail|board the traffic data the native library libTrafficUtil downloads
#                             (its stand-in is the test shadow ShadowTrafficUtil)
#   /download/<file>          the update file named in data/version.json (AppUpdate)
# Registered accounts, profile changes and vehicles live in memory only; the data files are
# never written.
# Usage: python3 stubs/server/server.py PORT

import csv
import hashlib
import json
import os
import random
import sys
import threading
import time
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from xml.sax.saxutils import escape, quoteattr

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")

USER_FIELDS = ("username", "password", "loginName", "imei", "sim", "termNum", "sex", "email",
		"birthday", "telephone")


def load_json(name):
	with open(os.path.join(DATA, name), encoding="utf-8") as f:
		return json.load(f)


def md5(text):
	return hashlib.md5(text.encode("utf-8")).hexdigest()


class Store:
	"""The server's state: accounts and vehicles (changed by the calls) and the sample data."""

	def __init__(self):
		self.lock = threading.Lock()
		self.accounts = {}  # loginName -> account
		for account in load_json("accounts.json"):
			self.accounts[account["loginName"]] = account
		self.vehicles = {}  # userId (loginName) -> registered vehicle
		self.fixes = {}  # imei -> fixes in time order
		with open(os.path.join(DATA, "gps.csv"), encoding="utf-8", newline="") as f:
			for row in csv.DictReader(f):
				self.fixes.setdefault(row["imei"], []).append(row)
		for rows in self.fixes.values():
			rows.sort(key=lambda r: r["gpstime"])
		self.violations = load_json("violations.json")
		self.traffic = load_json("traffic.json")
		self.version = load_json("version.json")

	def by_imei(self, imei):
		for account in self.accounts.values():
			if account.get("imei") == imei:
				return account
		return None


def ok(msg, data=None):
	return {"status": {"code": "0", "msg": msg}, "data": data if data is not None else {}}


def refuse(msg, code="1"):
	return {"status": {"code": code, "msg": msg}, "data": {}}


def text(value):
	return "" if value is None else str(value)


# ---- gate calls: each takes the store, the request data and the handler ----

def register(store, req, handler):
	login_name = text(req.get("loginName"))
	imei = text(req.get("imei"))
	if login_name in store.accounts:
		return refuse("用户名已存在")
	if store.by_imei(imei) is not None:
		return refuse("该终端已被绑定")
	account = {}
	for field in USER_FIELDS:
		if field != "password":
			account[field] = text(req.get(field))
	account["password"] = text(req.get("password"))
	store.accounts[login_name] = account
	return ok("注册成功", {"password": account["password"]})


def login(store, req, handler):
	account = store.accounts.get(text(req.get("loginName")))
	if account is None:
		return refuse("用户不存在")
	if account["password"] != text(req.get("password")):
		return refuse("密码错误")
	return ok("登录成功", {"imei": account["imei"], "sim": account["sim"]})


def location(store, req, handler):
	fixes = store.fixes.get(text(req.get("imei")), [])
	if not fixes:
		reply = ok("没有位置数据", {"rows": {"longitude": "", "latitude": "", "gpstime": "",
				"speed": "", "direction": "", "desc": ""}})
		reply["state"] = "0"
		return reply
	last = fixes[-1]
	reply = ok("获取成功", {"rows": {"longitude": last["longitude"], "latitude": last["latitude"],
			"gpstime": last["gpstime"], "speed": last["speed"], "direction": last["direction"],
			"desc": last["desc"]}})
	# state of the vehicle at its latest fix: "1" moving, "0" standing
	reply["state"] = "1" if float(last["speed"] or 0) > 0 else "0"
	return reply


def track_date(store, req, handler):
	fixes = store.fixes.get(text(req.get("imei")), [])
	dates = sorted(set(fix["gpstime"][:10] for fix in fixes), reverse=True)
	if text(req.get("type")) == "0":
		today = time.strftime("%Y-%m-%d")
		dates = [d for d in dates if d == today]
	return ok("获取成功", {"rows": [{"time": d} for d in dates]})


def trips_of(store, imei, date):
	"""The trips of one date, in time order: (traveId, its fixes)."""
	trips = []
	for fix in store.fixes.get(imei, []):
		if fix["gpstime"][:10] != date:
			continue
		if not trips or trips[-1][0] != fix["traveId"]:
			trips.append((fix["traveId"], []))
		trips[-1][1].append(fix)
	return trips


def track_time_node(store, req, handler):
	rows = []
	for trave_id, fixes in trips_of(store, text(req.get("imei")), text(req.get("queryTime"))[:10]):
		rows.append({"traveId": trave_id, "startTime": fixes[0]["gpstime"][11:],
				"endTime": fixes[-1]["gpstime"][11:], "startDesc": fixes[0]["desc"],
				"endDesc": fixes[-1]["desc"]})
	return ok("获取成功", {"rows": rows})


def track_info(store, req, handler):
	start = text(req.get("startTime"))
	end = text(req.get("endTime"))
	rows = []
	for fix in store.fixes.get(text(req.get("imei")), []):
		if start <= fix["gpstime"] <= end:
			rows.append({"longitude": fix["longitude"], "latitude": fix["latitude"],
					"gpstime": fix["gpstime"], "speed": fix["speed"], "direction": fix["direction"]})
	return ok("获取成功", {"rows": rows})


def modify_password(store, req, handler):
	account = store.accounts.get(text(req.get("loginName")))
	if account is None:
		return refuse("用户不存在")
	if account["password"] != text(req.get("oldpassword")):
		return refuse("原密码错误")
	account["password"] = text(req.get("newpassword"))
	return ok("密码修改成功")


def version(store, req, handler):
	host, port = handler.server.server_address[:2]
	upload = "http://%s:%d/download/%s" % (host, port, urllib.parse.quote(store.version["file"]))
	return ok("获取成功", {"version": store.version["version"], "upload": upload})


def get_user_info(store, req, handler):
	account = store.by_imei(text(req.get("imei")))
	if account is None:
		return refuse("该终端未绑定用户")
	info = dict((field, text(account.get(field))) for field in USER_FIELDS)
	# the app registers no username: the login name stands in for it
	info["username"] = info["username"] or info["loginName"]
	return ok("获取成功", info)


def update_user_info(store, req, handler):
	account = store.by_imei(text(req.get("imei")))
	if account is None:
		return refuse("该终端未绑定用户")
	# the client URL-encodes the plate once more before putting it into the request data
	if "termNum" in req:
		account["termNum"] = urllib.parse.unquote_plus(text(req["termNum"]))
	for field in ("sex", "email", "telephone", "birthday"):
		if field in req:
			account[field] = text(req[field])
	return ok("修改成功")


def unbind(store, req, handler):
	account = store.by_imei(text(req.get("imei")))
	if account is None:
		return refuse("该终端未绑定用户")
	del store.accounts[account["loginName"]]
	store.vehicles.pop(account["loginName"], None)
	return ok("解绑成功")


def reset_password(store, req, handler):
	account = store.accounts.get(text(req.get("loginName")))
	if account is None:
		return refuse("用户不存在")
	new_password = "%06d" % random.randint(0, 999999)
	account["password"] = md5(new_password)
	# no SMS here: the new password is told in the reply
	return ok("密码已重置为%s，请登录后修改" % new_password)


def register_vehicle(store, req, handler):
	user_id = text(req.get("userId"))
	if user_id not in store.accounts:
		return refuse("用户不存在")
	store.vehicles[user_id] = dict((field, text(req.get(field))) for field in ("vehicleColor",
			"vehicleNo", "enginNo", "rackNo", "ownerName", "mobileNo"))
	return ok("车辆登记成功")


def query_violation(store, req, handler):
	vehicle = store.vehicles.get(text(req.get("userId")))
	if vehicle is None:
		return refuse("尚未登记车辆")
	records = store.violations.get(vehicle["vehicleNo"], [])
	points = sum(int(r["points"]) for r in records)
	fee = sum(int(r["fee"]) for r in records)
	msg = "%s共有%d条违章记录" % (vehicle["vehicleNo"], len(records)) if records \
			else "%s没有违章记录" % vehicle["vehicleNo"]
	return ok(msg, {"totalTimes": str(len(records)), "totalPoints": str(points),
			"totalFee": str(fee), "rows": [dict(r) for r in records]})


GATE = {
	"90001": register,
	"90002": login,
	"90003": location,
	"90004": track_date,
	"90005": track_time_node,
	"90006": track_info,
	"90007": modify_password,
	"90008": version,
	"90009": get_user_info,
	"90010": update_user_info,
	"90012": unbind,
	"90013": reset_password,
	"90014": register_vehicle,
	"90015": query_violation,
}


# ---- traffic ----

def traffic_city(store, adcode):
	for city in store.traffic["cities"]:
		if city["adcode"] == adcode:
			return city
	return None


def hot_city_xml(city):
	parts = ["<city name=%s adcode=%s>" % (quoteattr(city["name"]), quoteattr(city["adcode"]))]
	for tag in ("hotroads", "business"):
		parts.append("<%s>" % tag)
		for site in city.get(tag, []):
			parts.append("<item name=%s id=%s/>" % (quoteattr(site["name"]), quoteattr(site["id"])))
		parts.append("</%s>" % tag)
	parts.append("</city>")
	return "".join(parts)


def hot_xml(store, city):
	"""All traffic cities in citylist; in hotlist the asked city first, then the other hot ones."""
	cities = store.traffic["cities"]
	hot = [city] + [c for c in cities if c is not city and (c.get("hotroads") or c.get("business"))]
	return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response type=\"hot\">"
			"<status>1</status><timestamp>%s</timestamp>"
			"<public ver=\"1\"><citylist>%s</citylist><interval>%d</interval></public>"
			"<hotlist>%s</hotlist></response>\n") % (
			escape(time.strftime("%Y-%m-%d %H:%M:%S")),
			"".join("<city name=%s adcode=%s/>" % (quoteattr(c["name"]), quoteattr(c["adcode"]))
					for c in cities),
			store.traffic["interval"],
			"".join(hot_city_xml(c) for c in hot))


class Handler(BaseHTTPRequestHandler):
	def do_GET(self):
		url = urllib.parse.urlsplit(self.path)
		query = dict(urllib.parse.parse_qsl(url.query))
		store = self.server.store
		if url.path == "/gate":
			self.gate(store, query)
		elif url.path == "/traffic/hot":
			city = traffic_city(store, query.get("adcode", ""))
			if city is None:
				return self.send(404, b"", "text/plain")
			self.send(200, hot_xml(store, city).encode("utf-8"), "text/xml; charset=utf-8")
		elif url.path == "/traffic/detail":
			city = traffic_city(store, query.get("adcode", "")) or {}
			for site in city.get("hotroads", []) + city.get("business", []):
				if site["id"] == query.get("id"):
					return self.send(200, site["detail"].encode("utf-8"), "text/plain; charset=utf-8")
			self.send(404, b"", "text/plain")
		elif url.path == "/traffic/board":
			path = os.path.join(DATA, "boards", os.path.basename(query.get("adcode", "")) + ".png")
			if traffic_city(store, query.get("adcode", "")) is None or not os.path.isfile(path):
				return self.send(404, b"", "text/plain")
			with open(path, "rb") as f:
				self.send(200, f.read(), "image/png")
		elif url.path == "/download/" + urllib.parse.quote(store.version["file"]):
			with open(os.path.join(DATA, store.version["file"]), "rb") as f:
				self.send(200, f.read(), "application/vnd.android.package-archive")
		else:
			self.send(404, b"", "text/plain")

	def gate(self, store, query):
		call = GATE.get(query.get("sid", ""))
		if call is None:
			reply = refuse("未知的服务")
		else:
			try:
				req = json.loads(query["reqData"]) if "reqData" in query else {}
			except ValueError:
				req = None
			if not isinstance(req, dict):
				reply = refuse("请求数据有误")
			else:
				with store.lock:
					reply = call(store, req, self)
		self.send(200, json.dumps(reply, ensure_ascii=False).encode("utf-8"),
				"application/json; charset=utf-8")

	def send(self, status, body, content_type):
		self.send_response(status)
		self.send_header("Content-Type", content_type)
		self.send_header("Content-Length", str(len(body)))
		self.end_headers()
		self.wfile.write(body)

	def log_message(self, format, *args):
		# the request line may carry passwords, so only the path is logged
		sys.stderr.write("%s %s\n" % (getattr(self, "command", ""),
				urllib.parse.urlsplit(getattr(self, "path", "")).path))


def main():
	port = int(sys.argv[1])
	server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
	server.store = Store()
	print("listening on http://127.0.0.1:%d/" % port, flush=True)
	server.serve_forever()


if __name__ == "__main__":
	main()
