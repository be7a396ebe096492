// Stand-in for the app's reading servers: the cloud bookshelf (userBooks), note sync and shared
// notes, reading/statistics logs and the old book city (clientServer.htm methods).
package standin;

import static standin.Data.d;
import static standin.Data.intResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class Reading {

	static void register(Map<String, Function<Req, Object>> c) {
		c.put("userBooks", Reading::userBooks);
		c.put("deleteUserBooks", Reading::deleteUserBooks);
		c.put("uploadNotes", Reading::uploadNotes);
		c.put("downloadNotes", Reading::downloadNotes);
		c.put("notesShareUsers", Reading::shareUsers);
		c.put("notesShareDetail", Reading::shareDetail);
		c.put("notesSharePages", Reading::sharePages);
		for (String log : new String[] { "uploadBookMark", "uploadBrosweInfo", "uploadBookSearchInfo",
				"uploadAnswerInfo", "uploadClickPicInfo", "uploadClickVideoInfo", "uploadClientUseInfo" })
			c.put(log, Reading::log);
		c.put("getBanner", Reading::banner);
		c.put("getJinPin", r -> cityBooks(r, Data.list(StandInServer.data.bookList).stream()
				.filter(b -> b.getBooleanValue("recommend")).collect(java.util.stream.Collectors.toList()), "counteisbn"));
		c.put("getXinShu", r -> cityBooks(r, Data.list(StandInServer.data.bookList), "publishdate"));
		c.put("getBookTypes", Reading::bookTypes);
		c.put("getBooksByTypeId", r -> cityBooks(r, StandInServer.data.booksUnder(r.params.get("typeId")), "publishdate"));
		c.put("getPaiHang", Reading::rankings);
		c.put("getPaiHangBooks", r -> cityBooks(r, Data.list(StandInServer.data.bookList), r.params.get("typeId")));
		c.put("getBooksByCondition", Reading::booksByCondition);
	}

	/** userBooks (json or userId): a bare array of the user's shelf, both cloud-shelf key sets. */
	static Object userBooks(Req r) {
		JSONObject u = r.user(d());
		JSONArray a = new JSONArray();
		if (u == null)
			return a;
		List<JSONObject> shelf = Data.list(u.getJSONArray("books"));
		shelf.sort((x, y) -> y.getString("time").compareTo(x.getString("time")));
		List<JSONObject> books = new ArrayList<>();
		for (JSONObject e : shelf)
			if (d().book(e.getString("id")) != null)
				books.add(e);
		for (JSONObject e : Data.page(books, r.i("PageIndex", 0), r.i("PageSize", 10000)))
			a.add(d().shelfBook(d().book(e.getString("id")), e.getIntValue("filetype")));
		return a;
	}

	/** deleteUserBooks: deleteInfo = AES("userId&&id1,id2,") takes books off the user's shelf. */
	static Object deleteUserBooks(Req r) {
		String info = Crypto.decryptFor("deleteUserBooks", r.params.get("deleteInfo"));
		String[] p = info == null ? new String[0] : info.split("&&", 2);
		JSONObject u = p.length == 2 ? d().userById(p[0]) : null;
		if (u == null)
			return intResult(0, "用户信息错误");
		for (String id : p[1].split(","))
			if (!id.trim().isEmpty())
				u.getJSONArray("books").remove(Data.owned(u, id.trim()));
		return intResult(1, "删除成功");
	}

	/** uploadNotes {Notes: [...]}: status "0" deletes a note, any other adds or updates it by uuid. */
	static Object uploadNotes(Req r) {
		JSONObject j = r.json();
		if (j == null)
			return intResult(0, "请求数据无法解析");
		JSONArray notes = j.getJSONArray("Notes");
		if (notes == null)
			return intResult(0, "没有笔记数据");
		for (int i = 0; i < notes.size(); i++) {
			JSONObject n = notes.getJSONObject(i);
			JSONObject u = d().user(n.getString("UserName"));
			if (u == null)
				return intResult(0, "用户不存在");
			JSONObject old = null;
			for (JSONObject x : Data.where(d().notes, "uuid", n.getString("uuid")))
				if (x.getString("user").equals(u.getString("name")))
					old = x;
			if ("0".equals(n.getString("status"))) {
				if (old != null)
					d().notes.remove(old);
				continue;
			}
			JSONObject s = old != null ? old : new JSONObject(true);
			s.put("user", u.getString("name"));
			s.put("uuid", n.getString("uuid"));
			s.put("server_book_id", n.getString("server_book_id"));
			if (old == null)
				s.put("server_note_id", d().nextId("N"));
			s.put("server_book_eisbn", n.getString("server_book_eisbn"));
			s.put("title", n.getString("Title"));
			s.put("belong_title", n.getString("Belong_Title"));
			s.put("chapteridentifier", n.getString("Identifier"));
			s.put("selected_text", n.getString("selected_text"));
			s.put("page_index", n.getString("page_index"));
			s.put("article_type", n.getString("article_type"));
			s.put("user_id", n.getString("user_id"));
			s.put("note_content", n.getString("note_content"));
			s.put("is_highlight", "1".equals(n.getString("is_highlight")) ? 1 : 0);
			s.put("serializeselection", n.getString("serializeSelection"));
			s.put("color", n.getString("color"));
			s.put("create_at", n.getString("create_at"));
			if (old == null)
				d().notes.add(s);
		}
		return intResult(1, "上传成功");
	}

	private static JSONObject noteOut(JSONObject s) {
		JSONObject o = new JSONObject(true);
		for (String k : new String[] { "uuid", "server_book_id", "server_note_id", "server_book_eisbn", "title",
				"belong_title", "chapteridentifier", "selected_text", "page_index", "article_type", "user_id",
				"note_content", "is_highlight", "serializeselection", "color", "create_at" })
			o.put(k, s.get(k) == null ? "" : s.get(k));
		o.put("username", s.getString("user"));
		return o;
	}

	/** downloadNotes {UserName, LastMaxID, PageSize} -> {json: "<array text>"} or {message}. */
	static Object downloadNotes(Req r) {
		if (r.json() == null)
			return intResult(0, "请求数据无法解析");
		JSONObject u = r.user(d());
		if (u == null)
			return intResult(0, "用户不存在");
		JSONArray a = new JSONArray();
		for (JSONObject s : Data.page(Data.where(d().notes, "user", u.getString("name")), 0, r.i("PageSize", 100000)))
			a.add(noteOut(s));
		JSONObject o = intResult(1, "");
		o.put("json", a.toJSONString());
		return o;
	}

	private static JSONObject bookInfo(Req r) {
		JSONObject j = r.json();
		JSONArray info = j == null ? null : j.getJSONArray("BookInfo");
		return info == null || info.isEmpty() ? null : info.getJSONObject(0);
	}

	private static boolean sameArticle(JSONObject note, JSONObject info) {
		String id = info.getString("Identifier");
		return info.getString("server_book_eisbn") != null && info.getString("server_book_eisbn").equals(note.getString("server_book_eisbn"))
				&& (id == null || id.isEmpty() || id.equals(note.getString("chapteridentifier")));
	}

	/** notesShareUsers: the other users (sharing allowed) with notes on the article -> [{username, realname}]. */
	static Object shareUsers(Req r) {
		JSONObject info = bookInfo(r);
		if (info == null)
			return Data.fail("请求数据无法解析");
		String me = r.s("UserName");
		JSONArray a = new JSONArray();
		List<String> seen = new ArrayList<>();
		for (JSONObject n : Data.list(d().notes)) {
			JSONObject u = d().user(n.getString("user"));
			if (u == null || u.getString("name").equalsIgnoreCase(me) || seen.contains(u.getString("name"))
					|| !"1".equals(u.getString("shareStatus")) || !sameArticle(n, info))
				continue;
			seen.add(u.getString("name"));
			JSONObject o = new JSONObject(true);
			o.put("username", u.getString("name"));
			o.put("realname", u.getString("realName"));
			a.add(o);
		}
		return a;
	}

	/** notesSharePages: the book's chapters where other users (sharing allowed) have notes -> {result: 1, List: [{markposition, articletype}]}. */
	static Object sharePages(Req r) {
		JSONObject info = bookInfo(r);
		if (info == null)
			return intResult(0, "请求数据无法解析");
		JSONArray a = new JSONArray();
		for (JSONObject n : Data.list(d().notes)) {
			JSONObject u = d().user(n.getString("user"));
			if (u == null || u.getString("name").equalsIgnoreCase(r.s("UserName"))
					|| !"1".equals(u.getString("shareStatus")) || !sameArticle(n, info))
				continue;
			JSONObject o = new JSONObject(true);
			o.put("markposition", n.getString("page_index"));
			o.put("articletype", n.getString("article_type"));
			if (!a.contains(o))
				a.add(o);
		}
		JSONObject o = intResult(1, "");
		o.put("List", a);
		return o;
	}

	/** notesShareDetail: shared_userName's notes on the article -> {result: 1, json: "<array text>"}. */
	static Object shareDetail(Req r) {
		JSONObject info = bookInfo(r);
		if (info == null)
			return intResult(0, "请求数据无法解析");
		JSONObject u = d().user(info.getString("shared_userName"));
		if (u == null || !"1".equals(u.getString("shareStatus")))
			return intResult(0, "该用户没有分享笔记");
		JSONArray a = new JSONArray();
		for (JSONObject n : Data.where(d().notes, "user", u.getString("name")))
			if (sameArticle(n, info))
				a.add(noteOut(n));
		JSONObject o = intResult(1, "");
		o.put("json", a.toJSONString());
		return o;
	}

	/** The statistics logs: {deviceinfo, infos: [...]} kept for the run -> {result: 1}. */
	static Object log(Req r) {
		JSONObject j = r.json();
		if (j == null)
			return intResult(0, "日志数据无法解析");
		JSONArray infos = j.getJSONArray("infos");
		if (infos == null || infos.isEmpty())
			return intResult(0, "日志内容为空");
		JSONObject entry = new JSONObject(true);
		entry.put("command", r.command);
		entry.put("infos", infos);
		d().logs.add(entry);
		return intResult(1, "");
	}

	// ---- book city (clientServer.htm) ------------------------------------------------------

	/** getBanner: the body is the address of the first banner picture. */
	static Object banner(Req r) {
		return "http://images.bookshop.example/" + d().banners.getJSONObject(0).getString("path");
	}

	/** Book city lists: maxPageSize and pageNum (1-based) page a sorted list; a bare array. */
	private static Object cityBooks(Req r, List<JSONObject> books, String orderBy) {
		String by = "new".equals(orderBy) ? "publishdate" : orderBy;
		books.sort(Data.order(by, "desc"));
		int size = parse(r.params.get("maxPageSize"), 10);
		int num = parse(r.params.get("pageNum"), 1);
		JSONArray a = new JSONArray();
		for (JSONObject b : Data.page(books, num - 1, size))
			a.add(d().shelfBook(b, 0));
		return a;
	}

	private static int parse(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	/** getBookTypes -> [{bookTypeId, bookTypeName}] of the top catalogues. */
	static Object bookTypes(Req r) {
		JSONArray a = new JSONArray();
		for (JSONObject c : d().children(null)) {
			JSONObject o = new JSONObject(true);
			o.put("bookTypeId", c.getString("code"));
			o.put("bookTypeName", c.getString("name"));
			a.add(o);
		}
		return a;
	}

	/** getPaiHang -> [{cId, cname}]: the rankings getPaiHangBooks sorts by. */
	static Object rankings(Req r) {
		JSONArray a = new JSONArray();
		String[][] kinds = { { "sale", "畅销榜" }, { "click", "点击榜" }, { "new", "新书榜" } };
		for (String[] k : kinds) {
			JSONObject o = new JSONObject(true);
			o.put("cId", k[0]);
			o.put("cname", k[1]);
			a.add(o);
		}
		return a;
	}

	/** getBooksByCondition: condition (title or author contains it), paged like the lists. */
	static Object booksByCondition(Req r) {
		String w = r.params.get("condition") == null ? "" : r.params.get("condition").trim();
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject b : Data.list(d().bookList))
			if (b.getString("title").contains(w) || b.getString("author").contains(w))
				l.add(b);
		return cityBooks(r, l, "publishdate");
	}
}
