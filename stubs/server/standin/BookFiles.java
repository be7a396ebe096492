// Stand-in for the app's file servers: book zips built from the plain sources in stubs/books
// (articles AES-encrypted per file name, pictures and media scrambled as the reader undoes it),
// video files, cover/banner/logo pictures and the few web pages the app opens.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

final class BookFiles {
	/** Folders of a book source whose files are articles (AESCryptArticle, key from the file name). */
	private static final Set<String> ENCRYPTED = new HashSet<>(List.of("xml", "questions", "groups"));
	private static final Set<String> VIDEO = new HashSet<>(List.of("mp4", "avi", "3gp", "mov"));
	private static final long ZIP_TIME = 1577836800000L; // fixed entry times: the same bytes every time
	private static final Map<String, byte[]> ZIPS = new HashMap<>();

	/** The catalogue items of a book source: {id, str, is_preview, file_name}. */
	static List<String[]> catalogue(Data d, String bookId) {
		List<String[]> items = new ArrayList<>();
		File f = new File(d.books, bookId + "/book_catalog.xml");
		try {
			String xml = f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
			Matcher m = Pattern.compile("(?s)<item>(.*?)</item>").matcher(xml);
			while (m.find())
				items.add(new String[] { tag(m.group(1), "id"), tag(m.group(1), "str"), tag(m.group(1), "is_preview"),
						tag(m.group(1), "file_name") });
		} catch (IOException e) {
			e.printStackTrace();
		}
		return items;
	}

	private static String tag(String item, String name) {
		Matcher m = Pattern.compile("(?s)<" + name + ">(.*?)</" + name + ">").matcher(item);
		return m.find() ? m.group(1).trim() : "";
	}

	/** The zip of a book: filetype 1 (trial) holds only the articles of the preview items. */
	static synchronized byte[] zip(Data d, JSONObject book, int filetype) throws Exception {
		String key = book.getString("id") + ":" + filetype;
		if (ZIPS.containsKey(key))
			return ZIPS.get(key);
		File src = new File(d.books, book.getString("id"));
		if (!new File(src, "book_catalog.xml").isFile())
			return null;
		Set<String> preview = new HashSet<>();
		for (String[] it : catalogue(d, book.getString("id")))
			if ("1".equals(it[2]))
				preview.add(it[3]);
		List<String> files = new ArrayList<>();
		list(src, "", files);
		list(new File(d.books, "_common"), "", files);
		files.sort(null);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (String name : files) {
				String dir = name.contains("/") ? name.substring(0, name.indexOf('/')) : "";
				String file = name.substring(name.lastIndexOf('/') + 1);
				if (dir.equals("xml") && filetype == 1 && !preview.contains(file))
					continue;
				if (dir.equals("video"))
					continue; // videos come one by one from ebooks_VideoDownload2
				File f = new File(src, name).isFile() ? new File(src, name) : new File(d.books, "_common/" + name);
				byte[] data = Files.readAllBytes(f.toPath());
				if (name.equals("book_catalog.xml") && filetype == 0) // the bought edition has no trial marks
					data = new String(data, StandardCharsets.UTF_8).replace("<is_preview>1</is_preview>", "<is_preview>0</is_preview>")
							.getBytes(StandardCharsets.UTF_8);
				else if (ENCRYPTED.contains(dir))
					data = Crypto.encryptArticle(file, data);
				else if (dir.equals("pics"))
					data = Crypto.encodePicture(data);
				else if (dir.equals("media"))
					Crypto.xorFold(data, VIDEO.contains(extension(file)) ? 256 : data.length);
				ZipEntry e = new ZipEntry(name);
				e.setTime(ZIP_TIME);
				zip.putNextEntry(e);
				zip.write(data);
				zip.closeEntry();
			}
		}
		ZIPS.put(key, bytes.toByteArray());
		return ZIPS.get(key);
	}

	private static void list(File dir, String prefix, List<String> out) {
		File[] fs = dir.listFiles();
		if (fs == null)
			return;
		for (File f : fs) {
			if (f.isDirectory())
				list(f, prefix + f.getName() + "/", out);
			else if (!out.contains(prefix + f.getName()))
				out.add(prefix + f.getName());
		}
	}

	private static String extension(String name) {
		return name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
	}

	/** The size of the full edition, as the shelf shows it. */
	static String sizeText(Data d, JSONObject book) {
		try {
			byte[] z = zip(d, book, 0);
			return z == null ? "0KB" : String.format("%.1fKB", z.length / 1024.0);
		} catch (Exception e) {
			return "0KB";
		}
	}

	/** BOOKDOWN_URL ?json=AES({UserName, EISBN, deviceinfo}): the zip, or the {message} the app shows. */
	static void bookDownload(Req r, HttpExchange ex) throws Exception {
		Data d = StandInServer.data;
		JSONObject j = r.json("bookDownload");
		if (j == null) {
			message(ex, "下载请求无法解析");
			return;
		}
		byte[] zip;
		synchronized (d) {
			JSONObject u = d.user(j.getString("UserName"));
			JSONObject b = d.book(j.getString("EISBN"));
			JSONObject own = Data.owned(u, b == null ? null : b.getString("id"));
			if (u == null) {
				message(ex, "用户不存在");
				return;
			}
			if (b == null) {
				message(ex, "图书不存在");
				return;
			}
			if (own == null) {
				message(ex, "您尚未购买《" + b.getString("title") + "》，请先购买或试读");
				return;
			}
			zip = zip(d, b, own.getIntValue("filetype"));
		}
		if (zip == null)
			message(ex, "图书文件暂未上架");
		else
			ranged(r, ex, zip, "application/zip");
	}

	/** VIDEO_URL ?json=AES({UserName, EISBN, videoPath, deviceinfo}): the video of an owned book. */
	static void videoDownload(Req r, HttpExchange ex) throws Exception {
		Data d = StandInServer.data;
		JSONObject j = r.json("videoDownload");
		if (j == null) {
			message(ex, "下载请求无法解析");
			return;
		}
		File f;
		synchronized (d) {
			JSONObject u = d.user(j.getString("UserName"));
			JSONObject b = d.book(j.getString("EISBN"));
			if (u == null || b == null || Data.owned(u, b.getString("id")) == null) {
				message(ex, "您尚未购买该书");
				return;
			}
			String path = j.getString("videoPath") == null ? "" : j.getString("videoPath");
			f = new File(d.books, b.getString("id") + "/" + path);
			if (path.contains("..") || !f.isFile()) {
				message(ex, "视频不存在");
				return;
			}
		}
		byte[] data = Files.readAllBytes(f.toPath());
		Crypto.xorFold(data, 256);
		ranged(r, ex, data, "video/" + extension(f.getName()));
	}

	/** An error of a download: {message} with no Content-Length (how DownloadCallback tells it). */
	private static void message(HttpExchange ex, String text) throws IOException {
		JSONObject o = new JSONObject(true);
		o.put("result", "0");
		o.put("message", text);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(200, 0);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * The file with its Content-Length; "Range: bytes=N-" gets 206 and the rest from N. For a test:
	 * the Range asked for is kept in the property standin.range, and while standin.hold=N is set
	 * only the first N bytes go out, the rest once it is cleared (30 s at most).
	 */
	private static void ranged(Req r, HttpExchange ex, byte[] data, String type) throws IOException {
		System.setProperty("standin.range", String.valueOf(r.range));
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		int from = 0, to = data.length - 1;
		boolean partial = r.range != null && r.range.startsWith("bytes=");
		if (partial) {
			String[] p = r.range.substring(6).split("-", -1);
			try {
				from = Integer.parseInt(p[0].trim());
				if (p.length > 1 && !p[1].trim().isEmpty())
					to = Math.min(to, Integer.parseInt(p[1].trim()));
			} catch (NumberFormatException e) {
				partial = false;
			}
		}
		if (partial && from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
			ex.sendResponseHeaders(416, -1);
			return;
		}
		if (partial)
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		int len = to - from + 1;
		ex.sendResponseHeaders(partial ? 206 : 200, len == 0 ? -1 : len);
		try (OutputStream out = ex.getResponseBody()) {
			int held = Math.min(len, Integer.getInteger("standin.hold", len));
			out.write(data, from, held);
			out.flush();
			for (long end = System.currentTimeMillis() + 30000; held < len && System.getProperty("standin.hold") != null
					&& System.currentTimeMillis() < end;)
				LockSupport.parkNanos(20000000L);
			out.write(data, from + held, len - held);
		}
	}

	/** Pictures (stubs/data/images/<path>, uploaded logos) on the image hosts, and the web pages. */
	static void staticFile(Req r, HttpExchange ex) throws IOException {
		Data d = StandInServer.data;
		String path = URLDecoder.decode(r.path, "UTF-8").replaceFirst("^/+", "");
		String ext = extension(path);
		if (ext.equals("png") || ext.equals("jpg") || ext.equals("jpeg")) {
			byte[] img = Account.LOGOS.get(path);
			File f = new File(d.dir, "images/" + path);
			if (img == null && !path.contains("..") && f.isFile())
				img = Files.readAllBytes(f.toPath());
			if (img != null) {
				StandInServer.send(ex, 200, ext.equals("png") ? "image/png" : "image/jpeg", img);
				return;
			}
		}
		String page = Pages.page(d, r, path);
		if (page != null)
			StandInServer.send(ex, 200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
		else
			StandInServer.send(ex, 404, "text/plain", ("Not Found: " + r.host + "/" + path).getBytes(StandardCharsets.UTF_8));
	}
}
