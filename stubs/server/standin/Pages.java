// Stand-in for the web pages the app opens in its WebActivity: password help, the publisher's
// single sign-on and book search.
package standin;

import java.net.URLDecoder;

import com.alibaba.fastjson.JSONObject;

final class Pages {

	static String page(Data d, Req r, String path) {
		synchronized (d) {
			if (r.host.equals("sso.bookshop.example") && path.equals("tofindbyemailpage"))
				return html("找回密码", "<p>请输入注册邮箱，我们将把重置密码的链接发送到该邮箱。</p>"
						+ "<form><input name='email' type='email'/><button>发送</button></form>");
			if (r.host.equals("sso.publisher.example") && path.equals("doLogin"))
				return login(d, r);
			if (r.host.equals("books.publisher.example") && path.equals("medical/medbooks/resource/search.zhtml"))
				return search(d, r.params.get("querys"));
			return null;
		}
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset='UTF-8'><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
	}

	private static String login(Data d, Req r) {
		JSONObject u = d.user(r.params.get("UserName"));
		if (u == null || !u.getString("password").equals(r.params.get("Password")))
			return html("登录失败", "<p>用户名或密码错误。</p>");
		String back = r.params.get("Referer");
		return html("登录成功", "<p>欢迎，" + esc(u.getString("name")) + "。</p>"
				+ (back == null ? "" : "<p><a href='" + esc(back) + "'>继续</a></p>"));
	}

	/** The app encodes the query twice; one decoding is the URL's own. */
	private static String search(Data d, String query) {
		String q;
		try {
			q = query == null ? "" : URLDecoder.decode(query, "UTF-8").trim();
		} catch (Exception e) {
			q = query;
		}
		StringBuilder sb = new StringBuilder("<ul>");
		int n = 0;
		for (JSONObject b : Data.list(d.bookList)) {
			if (b.getString("title").contains(q) || b.getString("author").contains(q) || b.getString("intro").contains(q)) {
				sb.append("<li>").append(esc(b.getString("title"))).append(" — ").append(esc(b.getString("author"))).append("</li>");
				n++;
			}
		}
		sb.append("</ul>");
		return html("检索：" + q, "<p>共找到 " + n + " 条结果。</p>" + sb);
	}
}
