// Stand-in for the app's account servers: login, registration, passwords, member info, devices,
// system messages, feedback and the version check, computed from stubs/data and kept in memory.
package standin;

import static standin.Data.d;
import static standin.Data.intResult;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class Account {
	static final Map<String, byte[]> LOGOS = new HashMap<>();
	private static final Random RANDOM = new Random();

	static void register(Map<String, Function<Req, Object>> c) {
		c.put("login", Account::login);
		c.put("register", Account::registerUser);
		c.put("registUser", Account::registUser);
		c.put("sMSSend", Account::smsSend);
		c.put("mobileRegist", Account::mobileRegist);
		c.put("socialLogin", Account::socialLogin);
		c.put("changePassword", Account::changePassword);
		c.put("loadMemberInfo", Account::loadMemberInfo);
		c.put("editMemberInfo", Account::editMemberInfo);
		c.put("editMemberLogo", Account::editMemberLogo);
		c.put("appVersion", Account::appVersion);
		c.put("getEquipmentList", Account::equipmentList);
		c.put("unbindEquipment", Account::unbindEquipment);
		c.put("unbindDevice", Account::unbindDevice);
		c.put("checkEquipmentStatus", Account::checkEquipmentStatus);
		c.put("systemMessageList", Account::messageList);
		c.put("systemMessageCount", Account::messageCount);
		c.put("updateMsgStatus", Account::messagesRead);
		c.put("systemMessageDetail", Account::messageDetail);
		c.put("consultList", Account::consultList);
		c.put("addConsult", Account::addConsult);
	}

	/** Both login parsers: result int 1, UID (a number: com.elnelio's parser reads optInt). */
	static Object login(Req r) {
		if (r.json() == null)
			return intResult(0, "请求数据无法解析");
		JSONObject u = d().user(r.s("UserName"));
		if (u == null || !u.getString("password").equals(r.s("Password")))
			return intResult(0, "用户名或密码错误");
		bind(u, r);
		return loginAnswer(u, "登录成功");
	}

	private static JSONObject loginAnswer(JSONObject u, String message) {
		JSONObject o = intResult(1, message);
		o.put("UID", u.getIntValue("id"));
		o.put("UserName", u.getString("name"));
		o.put("RealName", u.getString("realName"));
		o.put("age", u.getString("age"));
		o.put("sex", u.getString("sex"));
		o.put("Email", u.getString("email"));
		o.put("Mobile", u.getString("mobile"));
		o.put("Tel", u.getString("tel"));
		o.put("Address", u.getString("address"));
		o.put("BranchName", u.getString("branchName"));
		o.put("Role", u.getString("role"));
		o.put("LogoFile", u.getString("logoFile"));
		o.put("ShareStatus", u.getString("shareStatus"));
		o.put("downLoadNum", u.getJSONArray("books").size());
		o.put("Password", Base64.getEncoder().encodeToString((u.getString("name") + ":" + u.getString("id")).getBytes()));
		return o;
	}

	/** The calling device joins (or rejoins) the user's bound devices. */
	private static void bind(JSONObject u, Req r) {
		String mac = r.mac();
		JSONObject dev = null;
		for (JSONObject x : Data.where(d().devices, "user", u.getString("name")))
			if (x.getString("mac").equals(mac))
				dev = x;
		if (dev == null) {
			dev = new JSONObject(true);
			dev.put("id", d().nextId("D"));
			dev.put("user", u.getString("name"));
			dev.put("mac", mac);
			dev.put("platform", "Android");
			JSONObject info = r.device();
			dev.put("model", info == null ? "" : info.getString("TerminalModel"));
			dev.put("time", Data.now());
			d().devices.add(dev);
		}
		dev.put("status", "AVAILABLE");
	}

	private static JSONObject newUser(String name, String password, String email, String mobile, String sex) {
		JSONObject u = new JSONObject(true);
		int id = 10001;
		for (JSONObject x : Data.list(d().users))
			id = Math.max(id, x.getIntValue("id") + 1);
		u.put("id", String.valueOf(id));
		u.put("name", name);
		u.put("password", password);
		u.put("realName", "");
		u.put("sex", sex == null ? "" : sex);
		u.put("age", "");
		u.put("email", email == null ? "" : email);
		u.put("mobile", mobile == null ? "" : mobile);
		u.put("tel", "");
		u.put("address", "");
		u.put("branchName", "");
		u.put("role", "读者");
		u.put("logoFile", "");
		u.put("shareStatus", "1");
		u.put("books", new JSONArray());
		u.put("social", new JSONArray());
		d().users.add(u);
		return u;
	}

	/** RegistRequest: {mobile, UserName, Email, Password} -> {result, message}. */
	static Object registerUser(Req r) {
		String name = r.s("UserName");
		String pwd = r.s("Password");
		if (name == null || name.isEmpty() || pwd == null || pwd.isEmpty())
			return Data.fail("用户名和密码不能为空");
		if (d().user(name) != null)
			return Data.fail("用户名已存在");
		newUser(name, pwd, r.s("Email"), r.s("mobile"), null);
		return Data.ok("注册成功");
	}

	/** Old RegisterBuild form: name, password (AES), userEmail, userPhone, sex -> {result: bool, message}. */
	static Object registUser(Req r) {
		String name = r.params.get("name");
		String pwd = Crypto.decryptFor("registUser", r.params.get("password"));
		JSONObject o = new JSONObject(true);
		if (name == null || name.isEmpty() || pwd == null || pwd.isEmpty()) {
			o.put("result", false);
			o.put("message", "注册信息不完整");
		} else if (d().user(name) != null) {
			o.put("result", false);
			o.put("message", "用户名已存在");
		} else {
			newUser(name, pwd, r.params.get("userEmail"), r.params.get("userPhone"),
					"true".equals(r.params.get("sex")) ? "男" : "女");
			o.put("result", true);
			o.put("message", "注册成功");
		}
		return o;
	}

	private static JSONObject status(boolean ok, String message) {
		JSONObject o = new JSONObject(true);
		o.put("_Status", ok ? "1" : "0");
		o.put("Success", ok);
		o.put("Message", message);
		o.put("message", message);
		return o;
	}

	/** sMSSend {Mobile}: a 6-digit code for the number (read back by StandInServer.smsCode). */
	static Object smsSend(Req r) {
		String mobile = r.s("Mobile");
		if (mobile == null || !mobile.matches("1\\d{10}"))
			return status(false, "请输入正确的手机号");
		for (JSONObject u : Data.list(d().users))
			if (mobile.equals(u.getString("mobile")))
				return status(false, "该手机号已注册");
		System.setProperty("standin.sms." + mobile, String.format("%06d", RANDOM.nextInt(1000000)));
		return status(true, "验证码已发送");
	}

	/** mobileRegist {Mobile, SMSCode, Password}: the user name is the number. */
	static Object mobileRegist(Req r) {
		String mobile = r.s("Mobile");
		String code = mobile == null ? null : StandInServer.smsCode(mobile);
		if (code == null || !code.equals(r.s("SMSCode")))
			return status(false, "验证码错误");
		if (r.s("Password") == null || r.s("Password").isEmpty())
			return status(false, "请输入密码");
		if (d().user(mobile) != null)
			return status(false, "该手机号已注册");
		System.clearProperty("standin.sms." + mobile);
		newUser(mobile, r.s("Password"), null, mobile, null);
		return status(true, "注册成功");
	}

	/** socialLogin: a bound platform account logs in; NoBindTactics decides for a new one. */
	static Object socialLogin(Req r) {
		JSONObject j = r.json();
		if (j == null)
			return status(false, "请求数据无法解析");
		String plat = r.s("PlatCode") + ":" + r.s("PlatUID");
		JSONObject u = null;
		for (JSONObject x : Data.list(d().users))
			if (x.getJSONArray("social").contains(plat))
				u = x;
		String tactics = r.s("NoBindTactics", "Report");
		if (u == null && "AutoCreate".equals(tactics)) {
			JSONObject info = j.getJSONObject("PlatUserInfo");
			String base = info == null || info.getString("UserName") == null ? r.s("PlatCode") : info.getString("UserName");
			String name = base;
			for (int n = 2; d().user(name) != null; n++)
				name = base + n;
			u = newUser(name, Long.toHexString(RANDOM.nextLong()), null, null,
					info != null && "M".equals(info.getString("Gender")) ? "男" : "女");
			u.getJSONArray("social").add(plat);
		} else if (u == null && "BindExistUser".equals(tactics)) {
			JSONObject b = j.getJSONObject("BindUserInfo");
			u = b == null ? null : d().user(b.getString("LoginID"));
			if (u == null || !u.getString("password").equals(b.getString("Password")))
				return status(false, "用户名或密码错误");
			u.getJSONArray("social").add(plat);
		}
		if (u == null) {
			JSONObject o = status(true, "该账号尚未绑定");
			o.put("Success", false);
			return o;
		}
		bind(u, r);
		JSONObject o = status(true, "登录成功");
		JSONObject ud = new JSONObject(true);
		ud.put("UID", u.getString("id"));
		ud.put("UserName", u.getString("name"));
		ud.put("NickName", u.getString("realName"));
		o.put("UserData", ud);
		return o;
	}

	/** changePassword: ticket + passwordInfo = AES("name&&old&&new") -> {result: bool, message}. */
	static Object changePassword(Req r) {
		String info = Crypto.decryptFor("changePassword", r.params.get("passwordInfo"));
		JSONObject o = new JSONObject(true);
		String[] p = info == null ? new String[0] : info.split("&&", -1);
		JSONObject u = p.length == 3 ? d().user(p[0]) : null;
		if (u == null || !u.getString("id").equals(r.params.get("ticket"))) {
			o.put("result", false);
			o.put("message", "用户信息错误");
		} else if (!u.getString("password").equals(p[1])) {
			o.put("result", false);
			o.put("message", "原密码错误");
		} else {
			u.put("password", p[2]);
			o.put("result", true);
			o.put("message", "密码修改成功");
		}
		return o;
	}

	static Object loadMemberInfo(Req r) {
		JSONObject u = r.user(d());
		if (u == null)
			return Data.fail("用户不存在");
		JSONObject o = Data.ok("");
		o.put("RealName", u.getString("realName"));
		o.put("Mobile", u.getString("mobile"));
		o.put("Email", u.getString("email"));
		o.put("Tel", u.getString("tel"));
		o.put("Address", u.getString("address"));
		o.put("LogoFile", u.getString("logoFile"));
		return o;
	}

	/** editMemberInfo: the fields sent change; a NewPassword needs the right Password. */
	static Object editMemberInfo(Req r) {
		JSONObject u = r.user(d());
		if (u == null)
			return Data.fail("用户不存在");
		String np = r.s("NewPassword");
		if (np != null && !np.isEmpty()) {
			if (!u.getString("password").equals(r.s("Password")))
				return Data.fail("原密码错误");
			u.put("password", np);
		}
		String[][] fields = { { "RealName", "realName" }, { "Mobile", "mobile" }, { "Email", "email" },
				{ "Tel", "tel" }, { "Address", "address" } };
		for (String[] f : fields)
			if (r.s(f[0]) != null)
				u.put(f[1], r.s(f[0]));
		return Data.ok("修改成功");
	}

	/** editMemberLogo: CodeOfLogo (Base64 picture) becomes the user's logo, served on the image hosts. */
	static Object editMemberLogo(Req r) {
		JSONObject u = r.user(d());
		if (u == null)
			return Data.fail("用户不存在");
		byte[] img;
		try {
			img = Base64.getMimeDecoder().decode(r.s("CodeOfLogo", ""));
		} catch (Exception e) {
			img = new byte[0];
		}
		if (img.length == 0) {
			JSONObject o = Data.fail("图片数据为空");
			o.put("status", "头像上传失败");
			return o;
		}
		String path = "logo/" + u.getString("name") + "_" + d().nextId("") + "." + r.s("FileType", "png");
		LOGOS.put(path, img);
		u.put("logoFile", path);
		JSONObject o = Data.ok("");
		o.put("LogoPath", path);
		o.put("status", "头像上传成功");
		return o;
	}

	/** appVersion: result 0 when the caller's AppVersion is the latest, else the latest's data. */
	static Object appVersion(Req r) {
		JSONObject a = d().app;
		JSONObject dev = r.json() == null ? null : r.device();
		String mine = dev == null ? null : dev.getString("AppVersion");
		JSONObject o = new JSONObject(true);
		if (mine != null && compareVersions(mine, a.getString("versionName")) >= 0) {
			o.put("result", 0);
			o.put("message", "已是最新版本");
		} else {
			o.put("result", 1);
			o.put("apkVerCode", a.getIntValue("versionCode"));
			o.put("apkDownloadUrl", a.getString("url"));
			o.put("updateLog", a.getString("log"));
		}
		return o;
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
			if (p != q)
				return Integer.compare(p, q);
		}
		return 0;
	}

	/** getEquipmentList -> {result: 1, List: "<array text>"} of the user's devices. */
	static Object equipmentList(Req r) {
		if (r.json() == null)
			return intResult(0, "请求数据无法解析");
		JSONObject u = r.user(d());
		if (u == null)
			return intResult(0, "用户不存在");
		JSONArray list = new JSONArray();
		for (JSONObject x : Data.where(d().devices, "user", u.getString("name"))) {
			JSONObject o = new JSONObject(true);
			o.put("id", x.getString("id"));
			o.put("mac", x.getString("mac"));
			JSONObject info = new JSONObject(true);
			info.put("TerminalModel", x.getString("model"));
			o.put("deviceinfojson", info.toJSONString());
			o.put("username", x.getString("user"));
			o.put("platform", x.getString("platform"));
			o.put("addtime", x.getString("time"));
			o.put("status", x.getString("status"));
			list.add(o);
		}
		JSONObject o = intResult(1, "");
		o.put("List", list.toJSONString());
		return o;
	}

	private static int disable(JSONObject u, String ids, String mac) {
		int n = 0;
		List<String> idList = new ArrayList<>();
		if (ids != null)
			for (String s : ids.split(","))
				idList.add(s.trim());
		for (JSONObject x : Data.where(d().devices, "user", u.getString("name")))
			if (idList.contains(x.getString("id")) || (ids == null && x.getString("mac").equals(mac))) {
				x.put("status", "DISABLE");
				n++;
			}
		return n;
	}

	/** unbindEquipment {UserName, Ids, Mac} (plain json) -> SyncResultParse {result: 1}. */
	static Object unbindEquipment(Req r) {
		JSONObject u = r.user(d());
		if (u == null)
			return intResult(0, "用户不存在");
		return disable(u, r.s("Ids"), r.s("Mac")) > 0 ? intResult(1, "解绑成功") : intResult(0, "没有该设备");
	}

	/** unbindDevice {UserName, Mac} (SyncDataUtil) -> {result: 1}. */
	static Object unbindDevice(Req r) {
		if (r.json() == null)
			return intResult(0, "请求数据无法解析");
		JSONObject u = r.user(d());
		if (u == null)
			return intResult(0, "用户不存在");
		return disable(u, null, r.s("Mac")) > 0 ? intResult(1, "解绑成功") : intResult(0, "该设备未绑定");
	}

	/** checkEquipmentStatus: BindStatus "N" for a device the user unbound, else "Y" (binding it). */
	static Object checkEquipmentStatus(Req r) {
		if (r.json() == null)
			return intResult(0, "请求数据无法解析");
		JSONObject u = r.user(d());
		if (u == null)
			return intResult(0, "用户不存在");
		String mac = r.mac();
		for (JSONObject x : Data.where(d().devices, "user", u.getString("name")))
			if (x.getString("mac").equals(mac) && "DISABLE".equals(x.getString("status"))) {
				JSONObject o = intResult(1, "");
				o.put("BindStatus", "N");
				return o;
			}
		bind(u, r);
		JSONObject o = intResult(1, "");
		o.put("BindStatus", "Y");
		return o;
	}

	private static List<JSONObject> messagesOf(JSONObject u) {
		List<JSONObject> l = Data.where(d().messages, "user", u.getString("name"));
		l.sort((a, b) -> b.getString("time").compareTo(a.getString("time")));
		return l;
	}

	/** systemMessageList -> {result, message, List: [{id, addtime, title, statusname, businesstypename, businesstype}]}. */
	static Object messageList(Req r) {
		JSONObject u = r.user(d());
		if (u == null)
			return Data.fail("用户不存在");
		String query = r.s("MessageQuery");
		JSONArray list = new JSONArray();
		for (JSONObject m : Data.page(messagesOf(u).stream()
				.filter(m -> query == null || m.getString("title").contains(query)).collect(java.util.stream.Collectors.toList()),
				r.i("PageIndex", 0), r.i("PageSize", 10))) {
			JSONObject o = new JSONObject(true);
			o.put("id", m.getString("id"));
			o.put("addtime", m.getString("time"));
			o.put("title", m.getString("title"));
			o.put("statusname", m.getBooleanValue("read") ? "已查看" : "未查看");
			o.put("businesstypename", m.getString("businesstypename"));
			o.put("businesstype", m.getString("businesstype"));
			list.add(o);
		}
		JSONObject o = Data.ok("");
		o.put("List", list);
		return o;
	}

	static Object messageCount(Req r) {
		JSONObject u = r.user(d());
		if (u == null)
			return Data.fail("用户不存在");
		int n = 0;
		for (JSONObject m : messagesOf(u))
			if (!m.getBooleanValue("read"))
				n++;
		JSONObject o = Data.ok("");
		o.put("MsgCount", n);
		return o;
	}

	static Object messagesRead(Req r) {
		JSONObject u = r.user(d());
		if (u == null)
			return Data.fail("用户不存在");
		for (JSONObject m : messagesOf(u))
			m.put("read", true);
		return Data.ok("消息已全部标为已读");
	}

	/** systemMessageDetail {ID} -> {result, TItle, TypeName, BusinessTypeName, AddTime, Content}; marks it read. */
	static Object messageDetail(Req r) {
		JSONObject u = r.user(d());
		JSONObject m = Data.first(d().messages, "id", r.s("ID"));
		if (u == null || m == null || !m.getString("user").equals(u.getString("name")))
			return Data.fail("消息不存在");
		m.put("read", true);
		JSONObject o = Data.ok("");
		o.put("TItle", m.getString("title"));
		o.put("TypeName", m.getString("type"));
		o.put("BusinessTypeName", m.getString("businesstypename"));
		o.put("AddTime", m.getString("time"));
		o.put("Content", m.getString("content"));
		return o;
	}

	/** A message the server sends a user (orders, exchanges). */
	static void message(JSONObject u, String title, String content, String business, String businessName) {
		JSONObject m = new JSONObject(true);
		m.put("id", d().nextId("M"));
		m.put("user", u.getString("name"));
		m.put("title", title);
		m.put("content", content);
		m.put("type", "系统消息");
		m.put("businesstype", business);
		m.put("businesstypename", businessName);
		m.put("time", Data.now());
		m.put("read", false);
		d().messages.add(m);
	}

	private static JSONArray consultArray(List<JSONObject> items) {
		JSONArray a = new JSONArray();
		for (JSONObject f : items) {
			JSONObject o = new JSONObject(true);
			o.put("content", f.getString("content"));
			o.put("adduser", f.getString("user"));
			o.put("addtime", f.getString("time"));
			JSONArray replies = f.getJSONArray("replies");
			List<JSONObject> rl = replies == null ? new ArrayList<>() : Data.list(replies);
			o.put("replycount", rl.size());
			o.put("reply", consultArray(rl).toJSONString());
			a.add(o);
		}
		return a;
	}

	/** consultList -> {result: 1, List: "<array text>" of {content, adduser, addtime, replycount, reply}}. */
	static Object consultList(Req r) {
		if (r.json() == null)
			return intResult(0, "请求数据无法解析");
		JSONObject u = r.user(d());
		if (u == null)
			return intResult(0, "用户不存在");
		List<JSONObject> mine = Data.where(d().feedback, "user", u.getString("name"));
		mine.sort((a, b) -> b.getString("time").compareTo(a.getString("time")));
		JSONObject o = intResult(1, "");
		o.put("List", consultArray(mine).toJSONString());
		return o;
	}

	/** addConsult {UserName, ConsultInfo, Title, AddTime} -> {result, message}. */
	static Object addConsult(Req r) {
		if (r.json() == null)
			return intResult(0, "请求数据无法解析");
		JSONObject u = r.user(d());
		String text = r.s("ConsultInfo");
		if (u == null)
			return intResult(0, "用户不存在");
		if (text == null || text.trim().isEmpty())
			return intResult(0, "反馈内容不能为空");
		JSONObject f = new JSONObject(true);
		f.put("user", u.getString("name"));
		f.put("title", r.s("Title", ""));
		f.put("content", text);
		f.put("time", r.s("AddTime", Data.now()));
		f.put("replies", new JSONArray());
		d().feedback.add(f);
		return intResult(1, "提交成功，感谢您的反馈");
	}
}
