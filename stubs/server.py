#!/usr/bin/env python3
"""A stand-in replacement of the school server, for running and testing the app (Python 3, standard library).

    python3 stubs/server.py [--port N]      (port 80 on 127.0.0.1 by default)

It answers the requests of ../shared/SERVER.md on all seven host names alike (Host is ignored): the JSON
handlers under /WebHandler/m_handler/ (dispatched by path and `type`), the pictures and files under /files/
(from stubs/files/) and the feedback page /feedback.html. State lives in memory, seeded from data.json beside
this file at start, so each start is fresh. Sign-in issues a token that every request carrying `user` must
carry; wrong input is answered {"result_state": false, "msg": ...}.
"""
import datetime as dt
import html
import json
import os
import random
import sys
import threading
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
FILES = os.path.join(HERE, "files")
with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
	DB = json.load(f)
TOKENS = {}      # token -> teacher record
PUSH = {}        # (UserId, student_id) -> push settings
FEEDBACK = []    # posted feedback texts
SEQ = {}         # kind -> last id number given out
LOCK = threading.Lock()
ROUTES = {}      # (path under /WebHandler/m_handler/, type) -> (handler, needs a token)
SECTIONS = DB["courses"]["_columns"]
SCORES = ["ChineseScore", "MathScore", "EnglishScore", "ChemistryScore", "BiontScore", "PhysicsScore",
		"GeographyScore", "PoliticalScore", "HistoryScore", "PeScore"]
PUSH_KEYS = ["AlarmIsVoice", "AlarmIsShock", "AlarmIsMsg", "AttendanceIsVoice", "AttendanceIsShock", "AttendanceIsMsg"]
TYPES = {".png": "image/png", ".doc": "application/msword", ".apk": "application/vnd.android.package-archive"}


class Fail(Exception):
	"""Raised by a handler: answered as result_state false with this msg."""


def route(path, typ, user=True):
	def deco(fn):
		ROUTES[(path, typ)] = (fn, user)
		return fn
	return deco


def ok(msg="操作成功", **kw):
	return dict(result_state=True, msg=msg, **kw)


def need(p, key, what=None):
	v = p.get(key, "").strip()
	if not v:
		raise Fail((what or key) + "不能为空")
	return v


def entity(p):
	try:
		e = json.loads(p.get("entity", ""))
	except ValueError:
		raise Fail("参数entity有误")
	if not isinstance(e, dict):
		raise Fail("参数entity有误")
	return {k: ("" if v is None else str(v)) for k, v in e.items()}


def now():
	return dt.datetime.now().strftime("%Y-%m-%d %H:%M")


def day(s, what="日期"):
	"""A date as the date pickers send it (2026-12-5) or padded, normalised to yyyy-MM-dd."""
	try:
		return dt.datetime.strptime(s.strip().split(" ")[0], "%Y-%m-%d").strftime("%Y-%m-%d")
	except ValueError:
		raise Fail(what + "格式有误")


def moment(s, end=False):
	"""yyyy-MM-dd HH:mm (or a bare date: its start, or its end when end=True)."""
	s = s.strip()
	for fmt in ("%Y-%m-%d %H:%M", "%Y-%m-%d %H:%M:%S", "%Y-%m-%d"):
		try:
			t = dt.datetime.strptime(s, fmt)
			return t.replace(hour=23, minute=59) if end and fmt == "%Y-%m-%d" else t
		except ValueError:
			pass
	raise Fail("时间格式有误")


def amount(s):
	try:
		if float(s) < 0:
			raise ValueError
	except ValueError:
		raise Fail("金额必须是数字")
	return s.strip()


def one(kind, key, value):
	return next((r for r in DB[kind] if r[key] == value), None)


def teacher(tid):
	return one("teachers", "UserId", tid)


def student(sid):
	s = one("students", "StudentId", sid)
	if not s:
		raise Fail("学生不存在")
	return s


def klass(cid):
	c = one("classes", "ClassId", cid)
	if not c:
		raise Fail("班级不存在")
	return c


def my_classes(t):
	"""The classes teacher t teaches, with the subject, in data order."""
	return [(klass(x["ClassId"]), x["SubjectName"]) for x in DB["teaching"] if x["TeacherId"] == t["UserId"]]


def my_class_ids(t):
	return [c["ClassId"] for c, _ in my_classes(t)]


def next_id(kind, key, prefix):
	"""A new id, never one used before in this run (even if deleted)."""
	n = [int(r[key][len(prefix):]) for r in DB[kind] if r[key][len(prefix):].isdigit()]
	SEQ[kind] = max(n + [SEQ.get(kind, 0)]) + 1
	return prefix + str(SEQ[kind])


# ---- sign-in and passwords ------------------------------------------------------------------------

@route("Handler.Manual/UserLogin.ashx", "login", user=False)
def login(p, t):
	name, pwd = need(p, "user_name", "用户名"), need(p, "pwd", "密码")
	t = one("teachers", "user_name", name)
	if not t or t["pwd"] != pwd:
		raise Fail("用户名或密码错误")
	token = uuid.uuid4().hex
	TOKENS[token] = t
	return ok("登录成功", entity={"user": token, "UserId": t["UserId"], "SysType": t["SysType"],
			"CorpId": DB["school"]["CorpId"]})


@route("Handler.Manual/UserPwdHandler.ashx", "edit_password")
def edit_password(p, t):
	old, new = need(p, "old_pwd", "原密码"), need(p, "new_pwd", "新密码")
	if t["pwd"] != old:
		raise Fail("原密码错误")
	t["pwd"] = new
	return ok("密码修改成功")


@route("Handler.Manual/UserPwdHandler.ashx", "send_msg", user=False)
def send_msg(p, t):
	t = one("teachers", "Phone", need(p, "telphone", "电话号码"))
	if not t:
		raise Fail("该手机号未注册")
	t["code"] = "%06d" % random.randint(0, 999999)
	print("SMS to %s: code %s" % (t["Phone"], t["code"]), flush=True)  # the text message a person would get
	return ok("验证码已发送", code=t["code"])


@route("Handler.Manual/UserPwdHandler.ashx", "find_password", user=False)
def find_password(p, t):
	name, code, new = need(p, "user_name", "用户名"), need(p, "code", "验证码"), need(p, "new_pwd", "新密码")
	t = one("teachers", "user_name", name)
	if not t:
		raise Fail("用户不存在")
	if not t.get("code") or t["code"] != code:
		raise Fail("验证码错误")
	t["pwd"], t["code"] = new, None
	return ok("密码已重置，请重新登录")


# ---- people, classes, school life -----------------------------------------------------------------

@route("SysAdmin/TeacherInfo.ashx", "detail")
def teacher_detail(p, t):
	x = teacher(need(p, "id"))
	if not x:
		raise Fail("教师不存在")
	return ok(entity={"SchoolName": DB["school"]["SchoolName"], "TeacherPic": x["Pic"], "TeacherJob": x["Job"],
			"Sex": x["Sex"], "PositionalTitles": x["PositionalTitles"], "TeacherEmilAdderss": x["Email"],
			"TeacherAddress": x["Address"], "TeacherPhone": x["Phone"], "TeacherName": x["Name"], "TeacherId": x["UserId"]})


@route("SysAdmin/ClassInfo.ashx", "detail")
def class_detail(p, t):
	tid = need(p, "id")
	c, x = one("classes", "HeadTeacherId", tid), teacher(tid)
	if not c or not x:
		raise Fail("该教师不是班主任")
	return ok(entity={"SchoolName": DB["school"]["SchoolName"], "ClassId": c["ClassId"], "GradeName": c["GradeName"],
			"ClassName": c["ClassName"], "HeadPic": x["Pic"], "HeadJob": x["Job"], "Sex": x["Sex"],
			"PositionalTitles": x["PositionalTitles"], "Email": x["Email"], "HeadAddress": x["Address"],
			"Phone": x["Phone"], "HeadTeacherName": x["Name"], "HeadTeacherId": x["UserId"]})


@route("SysAdmin/TeachCourseInfo.ashx", "list")
def teach_course(p, t):
	x = teacher(need(p, "TeacherId"))
	if not x:
		raise Fail("教师不存在")
	return ok(list=[{"ClassId": c["ClassId"], "GradeName": c["GradeName"], "ClassName": c["ClassName"],
			"SubjectName": s} for c, s in my_classes(x)])


@route("SysAdmin/StudentInfo.ashx", "list")
def students(p, t):
	cid = klass(need(p, "ClassId"))["ClassId"]
	return ok(list=[{"StudentId": s["StudentId"], "StudentName": s["StudentName"], "ClassId": cid}
			for s in DB["students"] if s["ClassId"] == cid])


@route("SysAdmin/AttendanceSummary.ashx", "list")
def attendance(p, t):
	s, date = student(need(p, "StudentId")), day(need(p, "TodayInfo"))
	if p.get("ClassId") and p["ClassId"] != s["ClassId"]:
		raise Fail("该学生不在此班级")
	return ok(list=[{k: v for k, v in a.items() if k not in ("StudentId", "Date")}
			for a in DB["attendance"] if a["StudentId"] == s["StudentId"] and a["Date"] == date])


@route("SysAdmin/TermInfo.ashx", "list")
def terms(p, t):
	return ok(list=[{"TermName": n} for n in DB["terms"]])


@route("SysAdmin/ScoreInfo.ashx", "list")
def scores(p, t):
	s = student(need(p, "StudentId"))
	cid, term = p.get("ClassId", "").strip(), p.get("TermName", "").strip()
	return ok(list=[{k: r[k] for k in SCORES + ["TermName"]} for r in DB["scores"] if r["StudentId"] == s["StudentId"]
			and (not cid or r["ClassId"] == cid) and (not term or r["TermName"] == term)])


@route("SysAdmin/StudentCourseInfo.ashx", "list")
def courses(p, t):
	cid = klass(need(p, "ClassId"))["ClassId"]
	return ok(list=[dict(zip(SECTIONS, row)) for row in DB["courses"].get(cid, [])])


# ---- homework -------------------------------------------------------------------------------------

def homework_row(h):
	x = teacher(h["TeacherId"])
	return {"HomeworkId": h["HomeworkId"], "ClassId": h["ClassId"], "Homework": h["Homework"],
			"SubmitTime": h["SubmitTime"], "ArrangementTime": h["ArrangementTime"], "PicAttachment": h["PicAttachment"],
			"AttachmentInfo": h["AttachmentInfo"], "ArrangementPeople": x["Name"] if x else ""}


@route("SysAdmin/HomeworkInfo.ashx", "list")
def homework_list(p, t):
	cid = klass(need(p, "ClassId"))["ClassId"]
	rows = sorted((h for h in DB["homework"] if h["ClassId"] == cid), key=lambda h: h["ArrangementTime"], reverse=True)
	return ok(list=[homework_row(h) for h in rows])


@route("SysAdmin/HomeworkInfo.ashx", "create")
def homework_create(p, t):
	e = entity(p)
	cid = klass(need(e, "ClassId", "班级"))["ClassId"]
	text = need(e, "HomeWork", "作业内容")
	if cid not in my_class_ids(t):
		raise Fail("您不教这个班级")
	due = day(e["SubmitTime"], "完成时间") if e.get("SubmitTime", "").strip() else ""
	DB["homework"].append({"HomeworkId": next_id("homework", "HomeworkId", "H"), "ClassId": cid, "TeacherId": t["UserId"],
			"Homework": text, "SubmitTime": due, "ArrangementTime": now(), "PicAttachment": e.get("PicAttachment", ""),
			"AttachmentInfo": e.get("AttachmentInfo", "")})
	return ok("作业发布成功")


@route("SysAdmin/HomeworkInfo.ashx", "modify")
def homework_modify(p, t):
	e = entity(p)
	h = one("homework", "HomeworkId", need(e, "HomeworkId"))
	if not h:
		raise Fail("作业不存在")
	text = need(e, "HomeWork", "作业内容")
	due = day(e["SubmitTime"], "完成时间") if e.get("SubmitTime", "").strip() else h["SubmitTime"]
	h.update(Homework=text, SubmitTime=due)
	for k in ("PicAttachment", "AttachmentInfo"):
		if k in e:
			h[k] = e[k]
	return ok("修改成功")


@route("SysAdmin/HomeworkInfo.ashx", "del")
def homework_del(p, t):
	ids = [i.strip() for i in need(p, "ids").split(",") if i.strip()]
	gone = [h for h in DB["homework"] if h["HomeworkId"] in ids]
	if not gone:
		raise Fail("作业不存在")
	DB["homework"] = [h for h in DB["homework"] if h not in gone]
	return ok("删除成功")


# ---- life payments (Progect) ----------------------------------------------------------------------

def progect(pid):
	x = one("progects", "ProgectId", pid)
	if not x:
		raise Fail("缴费项目不存在")
	return x


@route("SysAdmin/ProgectInfo.ashx", "list")
def progect_list(p, t):
	cid = klass(need(p, "ClassId"))["ClassId"]
	return ok(list=[{k: x[k] for k in ("ProgectId", "ClassId", "ProgectName", "ProgectAmount", "ProgectDescript", "EndTime")}
			for x in DB["progects"] if x["ClassId"] == cid])


@route("SysAdmin/ProgectInfo.ashx", "create")
def progect_create(p, t):
	e = entity(p)
	c = one("classes", "HeadTeacherId", t["UserId"])
	if not c:
		raise Fail("只有班主任可以发布缴费项目")
	name, money = need(e, "ProgectName", "项目名称"), amount(need(e, "ProgectAmount", "金额"))
	end = day(need(e, "EndTime", "截止日期"), "截止日期")
	DB["progects"].append({"ProgectId": next_id("progects", "ProgectId", "L"), "ClassId": c["ClassId"], "ProgectName": name,
			"ProgectAmount": money, "ProgectDescript": e.get("ProgectDescript", ""), "EndTime": end, "Delayed": False})
	return ok("提交成功!")


@route("SysAdmin/ProgectInfo.ashx", "modify")
def progect_modify(p, t):
	e = entity(p)
	x = progect(need(e, "ProgectId"))
	name, money = need(e, "ProgectName", "项目名称"), amount(need(e, "ProgectAmount", "金额"))
	end = day(e["EndTime"], "截止日期") if e.get("EndTime", "").strip() else x["EndTime"]
	x.update(ProgectName=name, ProgectAmount=money, EndTime=end, ProgectDescript=e.get("ProgectDescript", x["ProgectDescript"]))
	return ok("修改成功")


@route("Handler.Manual/ProgectInfoHanlder.ashx", "is_delay")
def progect_is_delay(p, t):
	x = progect(need(p, "ProgectId"))
	if x["Delayed"]:
		raise Fail("该项目已延期过一次")
	return ok("可延期")


@route("Handler.Manual/ProgectInfoHanlder.ashx", "delay")
def progect_delay(p, t):
	x = progect(need(p, "ProgectId"))
	if x["Delayed"]:
		raise Fail("该项目已延期过一次，不能再延期")
	end = dt.datetime.strptime(x["EndTime"], "%Y-%m-%d") + dt.timedelta(days=7)
	x.update(EndTime=end.strftime("%Y-%m-%d"), Delayed=True)
	return ok("延期成功，截止日期改为" + x["EndTime"])


# ---- notices, alarms, albums, positions -----------------------------------------------------------

@route("SysAdmin/NoticeInfo.ashx", "list")
def notices(p, t):
	school, cid = need(p, "SchoolId"), klass(need(p, "ClassId"))["ClassId"]
	rows = [n for n in DB["notices"] if n["SchoolId"] == school and n["ClassId"] in ("", cid)]
	rows.sort(key=lambda n: n["NoticeTime"], reverse=True)
	return ok(list=[{k: n[k] for k in ("NoticeId", "NoticeTitle", "NoticeContent", "NoticeTime", "AttachmentInfo", "NoticePeople")}
			for n in rows])


@route("SysAdmin/AlarmInfo.ashx", "list")
def alarms(p, t):
	mine = my_class_ids(t)
	rows = [(a, student(a["StudentId"])) for a in DB["alarms"]]
	rows = sorted((r for r in rows if r[1]["ClassId"] in mine), key=lambda r: r[0]["AlarmTime"], reverse=True)
	return ok(list=[dict(a, StudentName=s["StudentName"]) for a, s in rows])


@route("SysAdmin/ClassAlbumCover.ashx", "list")
def albums(p, t):
	mine = my_class_ids(t)
	return ok(list=[{k: a[k] for k in ("CoverId", "CoverName", "CoverPicUrl", "ClassId")}
			for a in DB["albums"] if a["ClassId"] in mine])


@route("SysAdmin/ClassAlbumInfo.ashx", "list")
def album_photos(p, t):
	a = one("albums", "CoverId", need(p, "CoverId"))
	if not a or a["ClassId"] not in my_class_ids(t):
		raise Fail("相册不存在")
	return ok(list=a["photos"])


def points(sid):
	s = student(sid)
	return sorted((dict(x) for x in DB["track"] if x["StudentId"] == s["StudentId"]), key=lambda x: moment(x["LocateTime"]))


@route("Handler.Manual/PathRecordHandle.ashx", "get_location")
def location(p, t):
	track = points(need(p, "StudentId"))
	if not track:
		raise Fail("暂无该学生的位置信息")
	return ok(entity=track[-1])


@route("Handler.Manual/PathRecordHandle.ashx", "get_path")
def path(p, t):
	track = points(need(p, "StudentId"))
	start, end = moment(need(p, "StartTime", "开始时间")), moment(need(p, "EndTime", "结束时间"), end=True)
	if start > end:
		raise Fail("开始时间不能晚于结束时间")
	return ok(list=[x for x in track if start <= moment(x["LocateTime"]) <= end])


# ---- chat with parents ----------------------------------------------------------------------------

def unread(parent_id, tid):
	return sum(1 for m in DB["chat"] if m["ParentId"] == parent_id and m["TeacherId"] == tid
			and not m["FromTeacher"] and not m["Read"])


@route("Handler.Manual/HomeSchoolHandler.ashx", "get_teacher_liner")
def liners(p, t):
	out = []
	for c, _ in my_classes(t):
		if p.get("is_headteacher") == "1" and c["HeadTeacherId"] != t["UserId"]:
			continue
		arr = [{"liner_id": s["ParentId"], "liner_name": s["ParentName"] + "(" + s["StudentName"] + "家长)",
				"liner_type": "Parent", "iCount": unread(s["ParentId"], t["UserId"])}
				for s in DB["students"] if s["ClassId"] == c["ClassId"]]
		out.append({"ClassId": c["ClassId"], "GradeName": c["GradeName"], "ClassName": c["ClassName"],
				"HasCount": sum(a["iCount"] for a in arr), "Arr": arr})
	return ok(type="Teacher", list=out)


def chat_pair(p):
	parent = one("students", "ParentId", need(p, "parents_id"))
	x = teacher(need(p, "teacher_id"))
	if not parent or not x:
		raise Fail("联系人不存在")
	return parent, x


@route("Handler.Manual/HomeSchoolHandler.ashx", "get_chat_record", user=False)
def chat_record(p, t):
	parent, x = chat_pair(p)
	rows = [m for m in DB["chat"] if m["ParentId"] == parent["ParentId"] and m["TeacherId"] == x["UserId"]]
	if p.get("chat_user_type", "Parent") == "Parent":   # the teacher reads: the parent's messages are now read
		for m in rows:
			if not m["FromTeacher"]:
				m["Read"] = True
	return ok(list=[{"message_content": m["Content"], "message_time": m["Time"],
			"chat_user_style": "Teacher" if m["FromTeacher"] else "Parent",
			"teacher_name": x["Name"], "parent_name": parent["ParentName"]} for m in rows])


@route("Handler.Manual/HomeSchoolHandler.ashx", "add_chat_record")
def chat_add(p, t):
	parent, x = chat_pair(p)
	if x["UserId"] != t["UserId"]:
		raise Fail("只能以自己的身份发送消息")
	text = need(p, "message_content", "发送内容")
	from_teacher = p.get("is_teacher", "1") != "0"   # is_teacher=0 stands in for a message from the parent
	DB["chat"].append({"ParentId": parent["ParentId"], "TeacherId": x["UserId"], "FromTeacher": from_teacher,
			"Content": text, "Time": now(), "Read": from_teacher})
	return ok("发送成功")


# ---- settings: update offer, push settings --------------------------------------------------------

@route("Handler.Manual/VersionHandler.ashx", "get_version", user=False)
def version(p, t):
	v = next((v for v in DB["versions"] if v["SystemType"] == p.get("SystemType") and v["AppType"] == p.get("AppType")), None)
	if not v:
		raise Fail("没有该应用的版本信息")
	return ok(list={"version": v["version"], "url": v["url"], "descript": v["descript"]})


@route("SysAdmin/SendMsgConfig.ashx", "modify")
def push_modify(p, t):
	sid = p.get("student_id", "").strip()
	if sid:
		student(sid)
	e = entity(p)
	if any(e.get(k) not in ("是", "否") for k in PUSH_KEYS):
		raise Fail("推送设置的值只能是“是”或“否”")
	PUSH[(t["UserId"], sid)] = {k: e[k] for k in PUSH_KEYS}
	return ok("设置成功")


@route("SysAdmin/SendMsgConfig.ashx", "detail")
def push_detail(p, t):
	"""Reads back what modify stored (not sent by the app; for checking)."""
	return ok(entity=PUSH.get((t["UserId"], p.get("student_id", "").strip()), {k: "否" for k in PUSH_KEYS}))


# ---- HTTP ------------------------------------------------------------------------------------------

FEEDBACK_PAGE = """<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>意见反馈</title></head>
<body><h3>意见反馈</h3>%s
<form method="post" action="/feedback.html">
<textarea name="content" rows="6" style="width:100%%" placeholder="请写下您的意见或建议"></textarea><br>
<input type="submit" value="提交"></form><p>已收到 %d 条意见。</p></body></html>"""


def handle(method, path, p):
	"""Answers (status, content type, body bytes)."""
	if path.startswith("/files/"):
		name = os.path.join(FILES, os.path.basename(path))
		if not os.path.isfile(name):
			return 404, "text/plain", b"not found"
		with open(name, "rb") as f:
			return 200, TYPES.get(os.path.splitext(name)[1], "application/octet-stream"), f.read()
	if path == "/feedback.html":
		note = ""
		if method == "POST":
			text = p.get("content", "").strip()
			if text:
				FEEDBACK.append({"content": text, "time": now()})
				note = "<p>谢谢您的反馈，我们已收到：</p><blockquote>%s</blockquote>" % html.escape(text)
			else:
				note = "<p>反馈内容不能为空。</p>"
		return 200, "text/html; charset=utf-8", (FEEDBACK_PAGE % (note, len(FEEDBACK))).encode("utf-8")
	prefix = "/WebHandler/m_handler/"
	if not path.startswith(prefix):
		return 404, "text/plain", b"not found"
	found = ROUTES.get((path[len(prefix):], p.get("type", "")))
	if not found:
		if not any(k[0] == path[len(prefix):] for k in ROUTES):
			return 404, "text/plain", b"not found"
		answer = {"result_state": False, "msg": "未知的请求类型"}
	else:
		fn, needs_user = found
		t = TOKENS.get(p.get("user", "")) if needs_user else None
		if needs_user and not t:
			answer = {"result_state": False, "msg": "登录已失效，请重新登录"}
		else:
			try:
				answer = fn(p, t)
			except Fail as e:
				answer = {"result_state": False, "msg": str(e)}
	return 200, "application/json; charset=utf-8", json.dumps(answer).encode("ascii")


class Handler(BaseHTTPRequestHandler):
	def answer(self, method):
		url = urlsplit(self.path)
		p = parse_qs(url.query, keep_blank_values=True)
		if method == "POST":
			size = int(self.headers.get("Content-Length") or 0)
			body = self.rfile.read(size).decode("utf-8", "replace")
			if "x-www-form-urlencoded" in self.headers.get("Content-Type", "x-www-form-urlencoded"):
				for k, v in parse_qs(body, keep_blank_values=True).items():
					p.setdefault(k, []).extend(v)
		p = {k: v[-1] for k, v in p.items()}
		with LOCK:
			status, ctype, body = handle(method, url.path, p)
		self.send_response(status)
		self.send_header("Content-Type", ctype)
		self.send_header("Content-Length", str(len(body)))
		self.end_headers()
		self.wfile.write(body)

	def do_GET(self):
		self.answer("GET")

	def do_POST(self):
		self.answer("POST")

	def log_message(self, *args):
		pass


def main():
	port = int(sys.argv[sys.argv.index("--port") + 1]) if "--port" in sys.argv else 80
	ThreadingHTTPServer.request_queue_size = 64   # image loads come in bursts
	server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
	server.daemon_threads = True
	print("school server stand-in on http://127.0.0.1:%d" % port, flush=True)
	try:
		server.serve_forever()
	except KeyboardInterrupt:
		pass


if __name__ == "__main__":
	main()
