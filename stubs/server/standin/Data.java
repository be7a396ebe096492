// Stand-in for the app's servers: the data set (stubs/data/*.json, loaded once; changes live in
// memory for the run) and the record shapes the app's parsers read, built from it.
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class Data {
	final File dir; // stubs/data
	final File books; // stubs/books
	final JSONArray users, bookList, catalogues, comments, favourites, orders, messages, devices,
			hotwords, specials, banners, cards, notes, feedback;
	final JSONObject app;
	final List<JSONObject> logs = new ArrayList<>();
	private int serial = 1000;

	Data(File stubs) throws Exception {
		dir = new File(stubs, "data");
		books = new File(stubs, "books");
		users = arr("users");
		bookList = arr("books");
		catalogues = arr("catalogues");
		comments = arr("comments");
		favourites = arr("favourites");
		orders = arr("orders");
		messages = arr("messages");
		devices = arr("devices");
		hotwords = arr("hotwords");
		specials = arr("specials");
		banners = arr("banners");
		cards = arr("cards");
		notes = arr("notes");
		feedback = arr("feedback");
		app = JSON.parseObject(read("app"));
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name + ".json").toPath()), StandardCharsets.UTF_8);
	}

	private JSONArray arr(String name) throws Exception {
		return JSON.parseArray(read(name));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	synchronized String nextId(String prefix) {
		return prefix + (++serial);
	}

	static List<JSONObject> list(JSONArray a) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.size(); i++)
			l.add(a.getJSONObject(i));
		return l;
	}

	static List<JSONObject> where(JSONArray a, String key, String value) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject o : list(a))
			if (value != null && value.equals(o.getString(key)))
				l.add(o);
		return l;
	}

	static JSONObject first(JSONArray a, String key, String value) {
		List<JSONObject> l = where(a, key, value);
		return l.isEmpty() ? null : l.get(0);
	}

	/** One page (0-based index) of a list. */
	static <T> List<T> page(List<T> all, int index, int size) {
		int from = Math.max(0, index) * Math.max(1, size);
		if (from >= all.size())
			return new ArrayList<>();
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	// ---- users --------------------------------------------------------------------------

	JSONObject user(String name) {
		if (name == null)
			return null;
		for (JSONObject u : list(users))
			if (name.equalsIgnoreCase(u.getString("name")))
				return u;
		return null;
	}

	JSONObject userById(String id) {
		return id == null || id.isEmpty() ? null : first(users, "id", id.trim());
	}

	/** The user's shelf entry for a book ({id, filetype}), or null. */
	static JSONObject owned(JSONObject user, String bookId) {
		if (user == null)
			return null;
		return first(user.getJSONArray("books"), "id", bookId);
	}

	static void own(JSONObject user, String bookId, int filetype) {
		JSONObject e = owned(user, bookId);
		if (e == null) {
			e = new JSONObject();
			e.put("id", bookId);
			e.put("time", now());
			user.getJSONArray("books").add(e);
		}
		e.put("filetype", filetype);
	}

	// ---- books and catalogues -------------------------------------------------------------

	JSONObject book(String idOrEisbn) {
		if (idOrEisbn == null)
			return null;
		for (JSONObject b : list(bookList))
			if (idOrEisbn.equals(b.getString("id")) || idOrEisbn.equals(b.getString("eisbn")))
				return b;
		return null;
	}

	/** Books in a catalogue and all below it (its code is a prefix of theirs); all for null. */
	List<JSONObject> booksUnder(String code) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject b : list(bookList))
			if (code == null || code.isEmpty() || b.getString("catalog").startsWith(code))
				l.add(b);
		return l;
	}

	/** By id, code or the old shop's form of the code (oldCode). */
	JSONObject catalogue(String idOrCode) {
		for (JSONObject c : list(catalogues))
			if (c.getString("id").equals(idOrCode) || c.getString("code").equals(idOrCode)
					|| oldCode(c.getString("code")).equals(idOrCode))
				return c;
		return null;
	}

	/**
	 * A code as the old shop (ShopClassifyFragment, site "34") reads it: 6 characters a level, so
	 * each 3-digit part gets "000" in front ("001002" -> "000001000002").
	 */
	static String oldCode(String code) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i + 3 <= code.length(); i += 3)
			b.append("000").append(code, i, i + 3);
		return b.toString();
	}

	/** Direct children of a catalogue code (top level for null/empty); codes grow 3 digits a level. */
	List<JSONObject> children(String code) {
		String p = code == null ? "" : code;
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject c : list(catalogues)) {
			String cc = c.getString("code");
			if (cc.length() == p.length() + 3 && cc.startsWith(p))
				l.add(c);
		}
		return l;
	}

	/** {booknum, catalogid, cataloginnercode, catalogname, isleaf} of syncCatalogList. */
	JSONObject catalogInfo(JSONObject c) {
		JSONObject o = new JSONObject(true);
		o.put("booknum", String.valueOf(booksUnder(c.getString("code")).size()));
		o.put("catalogid", c.getString("id"));
		o.put("cataloginnercode", c.getString("code"));
		o.put("catalogname", c.getString("name"));
		o.put("isleaf", children(c.getString("code")).isEmpty() ? "1" : "0");
		return o;
	}

	static Comparator<JSONObject> order(String orderBy, String order) {
		Comparator<JSONObject> c;
		if ("price".equalsIgnoreCase(orderBy))
			c = Comparator.comparingDouble(b -> Double.parseDouble(b.getString("discountprice")));
		else if ("publishdate".equalsIgnoreCase(orderBy))
			c = Comparator.comparing(b -> b.getString("publishdate"));
		else if ("hitcount".equalsIgnoreCase(orderBy) || "click".equalsIgnoreCase(orderBy))
			c = Comparator.comparingInt(b -> b.getIntValue("hitcount"));
		else if ("counteisbn".equalsIgnoreCase(orderBy) || "sale".equalsIgnoreCase(orderBy))
			c = Comparator.comparingInt(b -> b.getIntValue("sales"));
		else
			c = Comparator.comparing(b -> b.getString("id"));
		return "asc".equalsIgnoreCase(order) ? c : c.reversed();
	}

	/**
	 * A book as the shops read it: the goods keys of BookShopUtil.getGoodsInfo / getBookInfo and
	 * of the old shop's beans (Type, SearchInfo, BookBasicInfoResult), per user.
	 */
	JSONObject goods(JSONObject b, JSONObject user) {
		JSONObject o = new JSONObject(true);
		String id = b.getString("id");
		JSONObject own = owned(user, id);
		o.put("id", id);
		o.put("eisbn", b.getString("eisbn"));
		o.put("title", b.getString("title"));
		o.put("author", b.getString("author"));
		o.put("bodytext", b.getString("intro"));
		o.put("booksize", b.getString("booksize"));
		o.put("price", b.getString("price"));
		o.put("discountprice", b.getString("discountprice"));
		o.put("publishdate", b.getString("publishdate"));
		o.put("coverpage", cover(b));
		o.put("hitcount", String.valueOf(b.getIntValue("hitcount")));
		o.put("istryread", b.getString("istryread"));
		o.put("iscomment", "Y");
		o.put("isowner", own != null && own.getIntValue("filetype") == 0 ? "Y" : "N");
		o.put("ownertype", own == null ? "" : String.valueOf(own.getIntValue("filetype")));
		o.put("hasfavor", favourite(user, id) != null ? "1" : "0");
		return o;
	}

	static String cover(JSONObject b) {
		return "cover/" + b.getString("id") + ".png";
	}

	/**
	 * A shelf book as the cloud shelf (BookParse.parseCloudBookBean1) and the book city
	 * (BookParse.parseBookBean) read it: both key sets in one object.
	 */
	JSONObject shelfBook(JSONObject b, int filetype) {
		JSONObject o = new JSONObject(true);
		o.put("id", b.getString("id"));
		o.put("name", b.getString("title"));
		o.put("authorname", b.getString("author"));
		o.put("logofile", cover(b));
		o.put("eisbn", b.getString("eisbn"));
		o.put("introduction", b.getString("intro"));
		o.put("ebooksize", BookFiles.sizeText(this, b));
		o.put("filetype", filetype);
		o.put("bookId", b.getString("id"));
		o.put("bookName", b.getString("title"));
		o.put("author", b.getString("author"));
		o.put("description", b.getString("intro"));
		o.put("cover", "http://books.example/" + cover(b));
		o.put("type", String.valueOf(filetype));
		return o;
	}

	JSONObject favourite(JSONObject user, String bookId) {
		if (user == null)
			return null;
		for (JSONObject f : where(favourites, "user", user.getString("name")))
			if (f.getString("book").equals(bookId) || f.getString("id").equals(bookId))
				return f;
		return null;
	}

	static JSONObject ok(String message) {
		JSONObject o = new JSONObject(true);
		o.put("result", "1");
		o.put("message", message);
		return o;
	}

	static JSONObject fail(String message) {
		JSONObject o = new JSONObject(true);
		o.put("result", "0");
		o.put("message", message);
		return o;
	}

	static Data d() {
		return StandInServer.data;
	}

	static JSONObject intResult(int result, String message) {
		JSONObject o = new JSONObject(true);
		o.put("result", result);
		o.put("message", message);
		return o;
	}
}
