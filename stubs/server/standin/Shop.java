// Stand-in for the app's book-shop servers (new shop request/* classes and the old xUtils 2
// shop): home page, catalogues, lists, search, details, comments, favourites, trial reading,
// topics, exchange cards and orders, computed from stubs/data; changes are kept in memory.
package standin;

import static standin.Data.d;

import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class Shop {

	static void register(Map<String, Function<Req, Object>> c) {
		c.put("indexPageImagePlayer", Shop::imagePlayer);
		c.put("indexRecommendList", Shop::recommendList);
		c.put("stairCatalogList", Shop::stairCatalogList);
		c.put("syncCatalogList", Shop::syncCatalogList);
		c.put("catalogGoodsList", Shop::catalogGoodsList);
		c.put("catalogsales", Shop::catalogSales);
		c.put("searchGoodsList", Shop::search);
		c.put("retrievalHotWord", Shop::hotWords);
		c.put("bookBasicInfo", Shop::basicInfo);
		c.put("getCatalog", Shop::bookCatalog);
		c.put("RelatedBooks", Shop::relatedBooks);
		c.put("bookCommentList", Shop::comments);
		c.put("addGoodsComment", Shop::addComment);
		c.put("addGoodsFavor", Shop::addFavour);
		c.put("cancleGoodsFavor", Shop::cancelFavour);
		c.put("userFavorList", Shop::favourites);
		c.put("addTryRead", Shop::addTryRead);
		c.put("userTryBooks", Shop::tryBooks);
		c.put("specialTopicTables", Shop::specials);
		c.put("specialTopicDetail", Shop::special);
		c.put("queryCardsInfo", Shop::queryCard);
		c.put("exchangeCardsGoods", Shop::exchangeCard);
		c.put("orderGenerate", r -> generateOrder(r, "Alipay"));
		c.put("weChatOrderGenerate", r -> generateOrder(r, "WeChatpay"));
		c.put("continuePayOrder", Shop::continuePay);
		c.put("userOrder", Shop::userOrders);
		c.put("delOrder", Shop::deleteOrder);
		c.put("authByOrderNo", Shop::authByOrderNo);
	}

	private static JSONArray goodsArray(List<JSONObject> books, JSONObject user) {
		JSONArray a = new JSONArray();
		for (JSONObject b : books)
			a.add(d().goods(b, user));
		return a;
	}

	private static List<JSONObject> page(Req r, List<JSONObject> all) {
		return Data.page(all, r.i("PageIndex", 0), r.i("PageSize", 10));
	}

	/** indexPageImagePlayer -> {result, imagesInfo: [{title, path, type, point}]}. */
	static Object imagePlayer(Req r) {
		int num = r.i("Num", d().banners.size());
		JSONArray a = new JSONArray();
		for (JSONObject b : Data.page(Data.list(d().banners), 0, num))
			a.add(b);
		JSONObject o = Data.ok("");
		o.put("imagesInfo", a);
		return o;
	}

	/** The books of a list type: recommend, special (cut price), sale, click. */
	private static List<JSONObject> ofType(String type, String order, String orderBy) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject b : Data.list(d().bookList)) {
			boolean in = "recommend".equals(type) ? b.getBooleanValue("recommend")
					: "special".equals(type) ? Double.parseDouble(b.getString("discountprice")) < Double.parseDouble(b.getString("price"))
					: "sale".equals(type) || "click".equals(type);
			if (in)
				l.add(b);
		}
		String by = orderBy != null && !orderBy.isEmpty() ? orderBy
				: "sale".equals(type) ? "counteisbn" : "click".equals(type) ? "hitcount" : "publishdate";
		l.sort(Data.order(by, order));
		return l;
	}

	/**
	 * indexRecommendList: datainfo [{Type, Count, Order, OrderBy}] gives each Type its first Count
	 * books; otherwise DataType gets one page. Every list key is present (empty when not asked).
	 */
	static Object recommendList(Req r) {
		JSONObject user = r.user(d());
		JSONObject o = Data.ok("");
		for (String t : new String[] { "recommend", "special", "sale", "click" })
			o.put(t, new JSONArray());
		JSONArray info = r.json() == null ? null : r.json().getJSONArray("datainfo");
		if (info != null) {
			for (int i = 0; i < info.size(); i++) {
				JSONObject e = info.getJSONObject(i);
				String t = e.getString("Type");
				int count = e.getIntValue("Count") > 0 ? e.getIntValue("Count") : 4;
				o.put(t, goodsArray(Data.page(ofType(t, e.getString("Order"), e.getString("OrderBy")), 0, count), user));
			}
		} else {
			String t = r.s("DataType", "recommend");
			o.put(t, goodsArray(page(r, ofType(t, r.s("Order"), r.s("OrderBy"))), user));
		}
		return o;
	}

	/** stairCatalogList {Num} -> {result, catalogInfo: [{catalogname, catalogid, cataloginnercode, goodsInfo}]}. */
	static Object stairCatalogList(Req r) {
		JSONObject user = r.user(d());
		int num = r.i("Num", 4);
		JSONArray a = new JSONArray();
		for (JSONObject c : d().children(null)) {
			JSONObject o = d().catalogInfo(c);
			List<JSONObject> books = d().booksUnder(c.getString("code"));
			books.sort(Data.order("publishdate", "desc"));
			o.put("goodsInfo", goodsArray(Data.page(books, 0, num), user));
			a.add(o);
		}
		JSONObject o = Data.ok("");
		o.put("catalogInfo", a);
		return o;
	}

	/**
	 * syncCatalogList {CatalogInnerCode?}. The new shop (ClassifyRequest, RankingBookRequest) gets
	 * the children of the code (top level without), each with its children; the old shop
	 * (ShopClassifyFragment on shop.example) one flat list of all below the code, each entry
	 * followed by its own, with old codes (Data.oldCode), whose length tells the level.
	 */
	static Object syncCatalogList(Req r) {
		String code = r.s("CatalogInnerCode");
		JSONObject parent = code == null || code.isEmpty() ? null : d().catalogue(code);
		if (code != null && !code.isEmpty() && parent == null) {
			JSONObject o = Data.fail("分类不存在");
			o.put("status", "分类不存在");
			return o;
		}
		String from = parent == null ? null : parent.getString("code");
		JSONArray a = new JSONArray();
		if ("shop.example".equals(r.host)) {
			flatCatalogs(from, a);
		} else {
			for (JSONObject c : d().children(from)) {
				JSONObject o = d().catalogInfo(c);
				JSONArray kids = new JSONArray();
				for (JSONObject k : d().children(c.getString("code")))
					kids.add(d().catalogInfo(k));
				o.put("children", kids);
				a.add(o);
			}
		}
		JSONObject o = Data.ok("");
		o.put("status", "");
		o.put("catalogInfo", a);
		return o;
	}

	private static void flatCatalogs(String code, JSONArray a) {
		for (JSONObject c : d().children(code)) {
			JSONObject o = d().catalogInfo(c);
			o.put("cataloginnercode", Data.oldCode(c.getString("code")));
			a.add(o);
			flatCatalogs(c.getString("code"), a);
		}
	}

	/** The data code of CatalogInnerCode (any form) or else of CatalogID. */
	private static String catalogCode(Req r) {
		String code = r.s("CatalogInnerCode");
		JSONObject c = d().catalogue(code != null && !code.isEmpty() ? code : r.s("CatalogID"));
		return c == null ? code : c.getString("code");
	}

	/** catalogGoodsList {CatalogID | CatalogInnerCode, Order, OrderBy, paging} -> {result, goodsInfo}. */
	static Object catalogGoodsList(Req r) {
		List<JSONObject> books = d().booksUnder(catalogCode(r));
		books.sort(Data.order(r.s("OrderBy", "counteisbn"), r.s("Order", "desc")));
		JSONObject o = Data.ok("");
		o.put("goodsInfo", goodsArray(page(r, books), r.user(d())));
		return o;
	}

	/** catalogsales {CatalogInnerCode?, paging}: best sellers of the catalogue -> {result, goodsInfo}. */
	static Object catalogSales(Req r) {
		List<JSONObject> books = d().booksUnder(catalogCode(r));
		books.sort(Data.order("counteisbn", "desc"));
		JSONObject o = Data.ok("");
		o.put("goodsInfo", goodsArray(page(r, books), r.user(d())));
		return o;
	}

	/** searchGoodsList {SearchWord, paging}: title, author or EISBN contains the word -> {result, searchInfo}. */
	static Object search(Req r) {
		String w = r.s("SearchWord", "").trim();
		List<JSONObject> hits = new ArrayList<>();
		for (JSONObject b : Data.list(d().bookList))
			if (b.getString("title").contains(w) || b.getString("author").contains(w) || b.getString("eisbn").contains(w))
				hits.add(b);
		if (!w.isEmpty() && r.i("PageIndex", 0) == 0)
			countHotWord(w);
		JSONObject o = Data.ok(hits.isEmpty() ? "没有找到相关图书" : "");
		o.put("searchInfo", goodsArray(page(r, hits), r.user(d())));
		return o;
	}

	private static void countHotWord(String w) {
		JSONObject h = Data.first(d().hotwords, "word", w);
		if (h == null) {
			h = new JSONObject(true);
			h.put("word", w);
			h.put("count", 0);
			d().hotwords.add(h);
		}
		h.put("count", h.getIntValue("count") + 1);
	}

	/** retrievalHotWord -> {result, data: [{hotword}]}: the most searched words first. */
	static Object hotWords(Req r) {
		List<JSONObject> words = Data.list(d().hotwords);
		words.sort((a, b) -> b.getIntValue("count") - a.getIntValue("count"));
		JSONArray a = new JSONArray();
		for (JSONObject h : Data.page(words, 0, 10)) {
			JSONObject o = new JSONObject(true);
			o.put("hotword", h.getString("word"));
			a.add(o);
		}
		JSONObject o = Data.ok("");
		o.put("data", a);
		return o;
	}

	private static JSONObject bookOf(Req r) {
		JSONObject b = d().book(r.s("EISBN"));
		if (b == null)
			b = d().book(r.s("BookID"));
		if (b == null)
			b = d().book(r.s("GoodID"));
		return b;
	}

	/** bookBasicInfo: the book itself as the answer (both shops' keys), with the user's flags. */
	static Object basicInfo(Req r) {
		JSONObject b = bookOf(r);
		if (b == null)
			return Data.fail("图书不存在");
		b.put("hitcount", b.getIntValue("hitcount") + 1);
		JSONObject o = Data.ok("");
		o.putAll(d().goods(b, r.user(d())));
		JSONArray imgs = new JSONArray();
		JSONObject img = new JSONObject(true);
		img.put("path", Data.cover(b));
		imgs.add(img);
		o.put("profileimages", imgs);
		JSONObject card = Data.first(d().cards, "book", b.getString("id"));
		o.put("isgift", card != null ? "1" : "0");
		o.put("giftinfo", card != null ? "可使用兑换卡兑换" : "");
		return o;
	}

	/** getCatalog {BookID} -> {result, data: [{bookid, contenttext, eisbn}]} from the book's catalogue. */
	static Object bookCatalog(Req r) {
		JSONObject b = bookOf(r);
		if (b == null)
			return Data.fail("图书不存在");
		List<String[]> items = BookFiles.catalogue(d(), b.getString("id"));
		if (items.isEmpty())
			return Data.fail("暂无目录");
		JSONArray a = new JSONArray();
		for (String[] it : items) {
			JSONObject o = new JSONObject(true);
			o.put("bookid", b.getString("id"));
			o.put("contenttext", it[1]);
			o.put("eisbn", b.getString("eisbn"));
			a.add(o);
		}
		JSONObject o = Data.ok("");
		o.put("data", a);
		return o;
	}

	/** RelatedBooks: the other books of the same catalogue -> {result, data}. */
	static Object relatedBooks(Req r) {
		JSONObject b = bookOf(r);
		if (b == null)
			return Data.fail("图书不存在");
		List<JSONObject> l = d().booksUnder(b.getString("catalog"));
		l.removeIf(x -> x.getString("id").equals(b.getString("id")));
		JSONObject o = Data.ok("");
		o.put("data", goodsArray(l, r.user(d())));
		return o;
	}

	/** bookCommentList {EISBN, OnlyMine, paging} -> {result, commentsInfo: [{content, commentuser, commentdate}]}. */
	static Object comments(Req r) {
		JSONObject b = bookOf(r);
		if (b == null)
			return Data.fail("图书不存在");
		JSONObject user = r.user(d());
		boolean mine = "Y".equalsIgnoreCase(r.s("OnlyMine"));
		List<JSONObject> l = Data.where(d().comments, "book", b.getString("id")).stream()
				.filter(c -> !mine || user != null && c.getString("user").equals(user.getString("name")))
				.sorted((x, y) -> y.getString("time").compareTo(x.getString("time"))).collect(Collectors.toList());
		JSONArray a = new JSONArray();
		for (JSONObject c : page(r, l)) {
			JSONObject o = new JSONObject(true);
			o.put("content", c.getString("content"));
			o.put("commentuser", c.getString("user"));
			o.put("commentdate", c.getString("time"));
			a.add(o);
		}
		JSONObject o = Data.ok("");
		o.put("commentsInfo", a);
		return o;
	}

	/** addGoodsComment {EISBN, GoodID, UserName, Content, AddTime} -> {result, message}. */
	static Object addComment(Req r) {
		JSONObject b = bookOf(r);
		JSONObject u = r.user(d());
		String text = r.s("Content");
		if (u == null)
			return Data.fail("请先登录");
		if (b == null)
			return Data.fail("图书不存在");
		if (text == null || text.trim().isEmpty())
			return Data.fail("评论内容不能为空");
		JSONObject c = new JSONObject(true);
		c.put("book", b.getString("id"));
		c.put("user", u.getString("name"));
		c.put("content", text);
		c.put("time", r.s("AddTime", Data.now()));
		d().comments.add(c);
		return Data.ok("评论成功");
	}

	/** The answer of the favourite commands: message for the new shop, imagesInfo for the old. */
	private static JSONObject favourAnswer(boolean ok, String text) {
		JSONObject o = ok ? Data.ok(text) : Data.fail(text);
		o.put("imagesInfo", text);
		return o;
	}

	static Object addFavour(Req r) {
		JSONObject b = bookOf(r);
		JSONObject u = r.user(d());
		if (u == null)
			return favourAnswer(false, "请先登录");
		if (b == null)
			return favourAnswer(false, "图书不存在");
		if (d().favourite(u, b.getString("id")) != null)
			return favourAnswer(false, "您已收藏过该书");
		JSONObject f = new JSONObject(true);
		f.put("id", d().nextId("F"));
		f.put("user", u.getString("name"));
		f.put("book", b.getString("id"));
		f.put("time", Data.now());
		d().favourites.add(f);
		return favourAnswer(true, "收藏成功");
	}

	/** cancleGoodsFavor: GoodID is the book id (new shop) or the favourite id (old shop). */
	static Object cancelFavour(Req r) {
		JSONObject u = r.user(d());
		if (u == null)
			return favourAnswer(false, "请先登录");
		JSONObject f = d().favourite(u, r.s("GoodID"));
		if (f == null) {
			JSONObject b = d().book(r.s("EISBN"));
			f = b == null ? null : d().favourite(u, b.getString("id"));
		}
		if (f == null)
			return favourAnswer(false, "没有收藏该书");
		d().favourites.remove(f);
		return favourAnswer(true, "已取消收藏");
	}

	/** userFavorList {paging} -> {result, favorInfo: [goods + favordate, favoritesid]}. */
	static Object favourites(Req r) {
		JSONObject u = r.user(d());
		if (u == null)
			return Data.fail("请先登录");
		List<JSONObject> l = Data.where(d().favourites, "user", u.getString("name"));
		l.sort((x, y) -> y.getString("time").compareTo(x.getString("time")));
		JSONArray a = new JSONArray();
		for (JSONObject f : page(r, l)) {
			JSONObject b = d().book(f.getString("book"));
			if (b == null)
				continue;
			JSONObject o = d().goods(b, u);
			o.put("favordate", f.getString("time"));
			o.put("favoritesid", f.getString("id"));
			a.add(o);
		}
		JSONObject o = Data.ok("");
		o.put("favorInfo", a);
		return o;
	}

	/** addTryRead: a trial book (filetype 1) joins the user's shelf. */
	static Object addTryRead(Req r) {
		JSONObject b = bookOf(r);
		JSONObject u = r.user(d());
		if (u == null)
			return Data.fail("请先登录");
		if (b == null)
			return Data.fail("图书不存在");
		if (!"Y".equals(b.getString("istryread")))
			return Data.fail("该书不提供试读");
		JSONObject own = Data.owned(u, b.getString("id"));
		if (own != null)
			return Data.fail(own.getIntValue("filetype") == 0 ? "您已购买该书" : "该书已在试读书架中");
		Data.own(u, b.getString("id"), 1);
		return Data.ok("试读添加成功，请到书架下载");
	}

	/** userTryBooks {paging} -> a bare array of the user's trial books. */
	static Object tryBooks(Req r) {
		JSONObject u = r.user(d());
		JSONArray a = new JSONArray();
		if (u == null)
			return a;
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject e : Data.list(u.getJSONArray("books")))
			if (e.getIntValue("filetype") == 1 && d().book(e.getString("id")) != null)
				l.add(d().book(e.getString("id")));
		for (JSONObject b : page(r, l))
			a.add(d().goods(b, u));
		return a;
	}

	/** specialTopicTables {paging} -> {result, data: [{id, specialname, intro, listcover}]}. */
	static Object specials(Req r) {
		JSONArray a = new JSONArray();
		for (JSONObject s : page(r, Data.list(d().specials))) {
			JSONObject o = new JSONObject(true);
			o.put("id", s.getString("id"));
			o.put("specialname", s.getString("name"));
			o.put("intro", s.getString("intro"));
			o.put("listcover", s.getString("cover"));
			a.add(o);
		}
		JSONObject o = Data.ok("");
		o.put("data", a);
		return o;
	}

	/** specialTopicDetail {SpecialID} -> {result, speccover, intro, specialname, data: [books]}. */
	static Object special(Req r) {
		JSONObject s = Data.first(d().specials, "id", r.s("SpecialID"));
		if (s == null)
			return Data.fail("专题不存在");
		List<JSONObject> books = new ArrayList<>();
		for (Object id : s.getJSONArray("books"))
			if (d().book(String.valueOf(id)) != null)
				books.add(d().book(String.valueOf(id)));
		JSONObject o = Data.ok("");
		o.put("speccover", s.getString("cover"));
		o.put("intro", s.getString("intro"));
		o.put("specialname", s.getString("name"));
		o.put("data", goodsArray(books, r.user(d())));
		return o;
	}

	/** The card state: 已兑换 once used, 已过期 after its end date, else 未兑换. */
	private static String cardState(JSONObject c) {
		if (c.getString("user") != null && !c.getString("user").isEmpty())
			return "已兑换";
		return c.getString("enddate").compareTo(Data.now().substring(0, 10)) < 0 ? "已过期" : "未兑换";
	}

	/** queryCardsInfo {CardNo} -> the card's book plus ischage, isenddate, changeuser. */
	static Object queryCard(Req r) {
		JSONObject c = Data.first(d().cards, "no", r.s("CardNo"));
		JSONObject b = c == null ? null : d().book(c.getString("book"));
		if (b == null)
			return Data.fail("兑换卡不存在");
		JSONObject o = Data.ok("");
		o.putAll(d().goods(b, r.user(d())));
		o.put("ischage", cardState(c));
		o.put("isenddate", "已过期".equals(cardState(c)) ? "1" : "0");
		o.put("changeuser", c.getString("user"));
		return o;
	}

	/** exchangeCardsGoods {UserName, CardNo}: an unused card gives the user its book. */
	static Object exchangeCard(Req r) {
		JSONObject c = Data.first(d().cards, "no", r.s("CardNo"));
		JSONObject u = r.user(d());
		if (u == null)
			return Data.fail("请先登录");
		if (c == null || !"未兑换".equals(cardState(c)))
			return Data.fail("兑换卡不可用");
		c.put("user", u.getString("name"));
		Data.own(u, c.getString("book"), 0);
		JSONObject b = d().book(c.getString("book"));
		Account.message(u, "兑换成功", "您已使用兑换卡" + c.getString("no") + "兑换《" + b.getString("title") + "》。",
				"ExchangeCardBusiness", "兑换卡消息");
		return Data.ok("兑换成功");
	}

	// ---- orders -------------------------------------------------------------------------

	private static String amount(JSONObject order) {
		double sum = 0;
		for (Object id : order.getJSONArray("books")) {
			JSONObject b = d().book(String.valueOf(id));
			if (b != null)
				sum += Double.parseDouble(b.getString("discountprice"));
		}
		return String.format("%.2f", sum);
	}

	private static String subject(JSONObject order) {
		List<String> titles = new ArrayList<>();
		for (Object id : order.getJSONArray("books")) {
			JSONObject b = d().book(String.valueOf(id));
			if (b != null)
				titles.add(b.getString("title"));
		}
		return String.join("、", titles);
	}

	/** The merchant key the app signs Alipay orders with (PayUtils.sign): RSA, PKCS8 in Base64, one a run. */
	private static final String PRIVATE_KEY = rsaKey();

	private static String rsaKey() {
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			return Base64.getEncoder().encodeToString(g.generateKeyPair().getPrivate().getEncoded());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * What a payment stand-in needs to start paying an order (Alipay: partner..., the keys of
	 * OrderGenerateResult; WeChat: appid...). The values are the stand-in's own; nothing ever
	 * marks the order paid.
	 */
	private static JSONObject payAnswer(JSONObject order, String payType, String message) {
		JSONObject o = Data.ok(message);
		o.put("orderid", order.getString("id"));
		o.put("orderno", order.getString("no"));
		o.put("paymenttype", payType);
		if ("WeChatpay".equals(payType)) {
			o.put("appid", "wx-stand-in");
			o.put("partnerid", "1900000000");
			o.put("prepayid", "wx" + order.getString("no"));
			o.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
			o.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			o.put("package", "Sign=WXPay");
			// This sign is the MD5 of four values joined as they are, not WeChat Pay's signature
			// over sorted key=value pairs with the merchant key.
			o.put("sign", md5(o.getString("appid") + o.getString("prepayid") + o.getString("noncestr") + o.getString("timestamp")));
		} else {
			o.put("partner", "2088000000000000");
			o.put("out_trade_no", order.getString("no"));
			o.put("subject", subject(order));
			o.put("total_fee", amount(order));
			o.put("notify_url", "http://api.readershop.example/books/ebooks_mobile.zaction?command=authByOrderNo");
			o.put("seller_id", "pay@readershop.example");
			o.put("privatekey", PRIVATE_KEY);
			o.put("OrderID", order.getString("id"));
			o.put("TotalFee", o.getString("total_fee"));
			o.put("Account", o.getString("seller_id"));
			o.put("body", o.getString("subject"));
			o.put("it_b_pay", "1");
		}
		return o;
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
				sb.append(String.format("%02X", b));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** orderGenerate / weChatOrderGenerate {goodslist: [{GoodID, EISBN}], UserName}: a new unpaid order. */
	static Object generateOrder(Req r, String payType) {
		JSONObject j = r.json();
		if (j == null)
			return Data.fail("订单数据无法解析");
		JSONObject u = r.user(d());
		if (u == null)
			return Data.fail("请先登录");
		JSONArray goods = j.getJSONArray("goodslist");
		JSONArray ids = new JSONArray();
		for (int i = 0; goods != null && i < goods.size(); i++) {
			JSONObject g = goods.getJSONObject(i);
			JSONObject b = d().book(g.getString("GoodID"));
			if (b == null)
				b = d().book(g.getString("EISBN"));
			if (b == null)
				return Data.fail("图书不存在");
			JSONObject own = Data.owned(u, b.getString("id"));
			if (own != null && own.getIntValue("filetype") == 0)
				return Data.fail("您已购买《" + b.getString("title") + "》");
			ids.add(b.getString("id"));
		}
		if (ids.isEmpty())
			return Data.fail("请选择要购买的图书");
		JSONObject order = new JSONObject(true);
		order.put("id", d().nextId("O"));
		order.put("no", Data.now().replaceAll("\\D", "") + order.getString("id").substring(1));
		order.put("user", u.getString("name"));
		order.put("time", Data.now());
		order.put("paytype", payType);
		order.put("paid", false);
		order.put("books", ids);
		d().orders.add(order);
		Account.message(u, "订单已生成", "您的订单" + order.getString("no") + "（" + subject(order) + "）已生成，金额"
				+ amount(order) + "元，请尽快支付。", "CreateOrderBusiness", "订单消息");
		return payAnswer(order, payType, "订单已生成");
	}

	private static JSONObject orderOf(Req r, JSONObject u) {
		for (JSONObject o : Data.where(d().orders, "user", u.getString("name")))
			if (o.getString("id").equals(r.s("OrderId")) || o.getString("no").equals(r.s("OrderNo"))
					|| o.getString("id").equals(r.s("OrderIDs")))
				return o;
		return null;
	}

	/** continuePayOrder {OrderNo, OrderId, Amount, PaymentType}: pay data again for an unpaid order. */
	static Object continuePay(Req r) {
		if (r.json() == null)
			return Data.fail("订单数据无法解析");
		JSONObject u = r.user(d());
		JSONObject order = u == null ? null : orderOf(r, u);
		if (order == null)
			return Data.fail("订单不存在");
		if (order.getBooleanValue("paid"))
			return Data.fail("订单已支付");
		String type = r.s("PaymentType", order.getString("paytype"));
		order.put("paytype", type);
		return payAnswer(order, type, "请完成支付");
	}

	/** userOrder {paging} -> {result, data: [{paymentstatusname, addtime, orderid, orderno, orderamount, paymenttype, orderitem}]}. */
	static Object userOrders(Req r) {
		JSONObject u = r.user(d());
		if (u == null)
			return Data.fail("请先登录");
		List<JSONObject> l = Data.where(d().orders, "user", u.getString("name"));
		l.sort((x, y) -> y.getString("time").compareTo(x.getString("time")));
		JSONArray a = new JSONArray();
		for (JSONObject order : page(r, l)) {
			JSONObject o = new JSONObject(true);
			o.put("paymentstatusname", order.getBooleanValue("paid") ? "已支付" : "未支付");
			o.put("addtime", order.getString("time"));
			o.put("orderid", order.getString("id"));
			o.put("orderno", order.getString("no"));
			o.put("orderamount", amount(order));
			o.put("paymenttype", order.getString("paytype"));
			JSONArray items = new JSONArray();
			for (Object id : order.getJSONArray("books")) {
				JSONObject b = d().book(String.valueOf(id));
				if (b == null)
					continue;
				JSONObject it = new JSONObject(true);
				it.put("goodsname", b.getString("title"));
				// shown as 原价 (the list price), 实付 (the price paid) and ISBN
				it.put("goodsamount", b.getString("price"));
				it.put("goodspricecount", b.getString("discountprice"));
				it.put("id", b.getString("id"));
				it.put("logofile", Data.cover(b));
				it.put("serialnum", b.getString("eisbn"));
				it.put("productitemsn", b.getString("eisbn"));
				items.add(it);
			}
			o.put("orderitem", items);
			a.add(o);
		}
		JSONObject o = Data.ok("");
		o.put("data", a);
		return o;
	}

	/** delOrder {OrderIDs}: the user's order is removed -> {result: "1"}. */
	static Object deleteOrder(Req r) {
		JSONObject u = r.user(d());
		JSONObject order = u == null ? null : orderOf(r, u);
		if (order == null)
			return Data.fail("订单不存在");
		d().orders.remove(order);
		return Data.ok("订单已删除");
	}

	/** authByOrderNo {UserName, OrderNo}: whether the order is paid. */
	static Object authByOrderNo(Req r) {
		JSONObject u = r.user(d());
		JSONObject order = u == null ? null : orderOf(r, u);
		if (order == null)
			return Data.fail("订单不存在");
		return order.getBooleanValue("paid") ? Data.ok("订单已支付") : Data.fail("订单未支付");
	}
}
