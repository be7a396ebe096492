// Stand-in for the app's outside servers (portal.example, api.readershop.example, shop.example,
// books.example, image hosts, ...): a small HTTP server that the JVM's http.proxyHost/Port point
// at, so the app's HttpURLConnection clients reach it with their own URLs. It answers each command
// from the data set in stubs/data and the book sources in stubs/books.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Function;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class StandInServer {

	/** The hosts written in the app's code (http only: the proxy setting covers no https). */
	static final Set<String> HOSTS = new HashSet<>(Arrays.asList("portal.example", "api.readershop.example",
			"api.bookstore.example", "books.example", "shop.example", "store.example", "bookstore.example",
			"books.bookshop.example", "books.shop.example", "sync.example", "images.example",
			"images.bookshop.example", "covers.example", "covers.shop.example", "pictures.example",
			"sso.bookshop.example", "sso.publisher.example", "books.publisher.example"));

	private static int port = -1;
	static Data data;
	static final Map<String, Function<Req, Object>> COMMANDS = new HashMap<>();

	/**
	 * Starts the server once per JVM on a free port of 127.0.0.1, points http.proxy* at it. The
	 * port is also kept in the system property standin.port, so a copy of this class in another
	 * class loader (a Robolectric sandbox) finds the running server instead of starting one.
	 */
	public static synchronized int start() {
		if (port > 0)
			return port;
		if (System.getProperty("standin.port") != null)
			return port = Integer.parseInt(System.getProperty("standin.port"));
		try {
			final HttpServer server = create(0);
			// started from a daemon thread, so its dispatcher thread is a daemon too
			Thread t = new Thread(server::start);
			t.setDaemon(true);
			t.start();
			t.join();
			port = server.getAddress().getPort();
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server did not start", e);
		}
		System.setProperty("standin.port", String.valueOf(port));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	/** Runs the server alone until killed: port from args[0], default 8089. */
	public static void main(String[] args) throws Exception {
		int p = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		HttpServer server = create(p);
		server.start();
		port = server.getAddress().getPort();
		System.out.println("stand-in server on 127.0.0.1:" + port + " (data " + data.dir + ")");
	}

	/** The code a sMSSend call "texted" to a mobile number (a test reads it as the user would). */
	public static String smsCode(String mobile) {
		return System.getProperty("standin.sms." + mobile);
	}

	private static synchronized HttpServer create(int p) throws Exception {
		if (data == null) {
			data = new Data(stubsDir());
			Account.register(COMMANDS);
			Shop.register(COMMANDS);
			Reading.register(COMMANDS);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", p), 50);
		server.createContext("/", StandInServer::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in");
			t.setDaemon(true);
			return t;
		}));
		return server;
	}

	/** stubs/ of the repo: -Dstandin.stubs, else found from the working folder upwards. */
	private static File stubsDir() {
		String prop = System.getProperty("standin.stubs");
		if (prop != null)
			return new File(prop);
		for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
			if (new File(d, "stubs/data/books.json").isFile())
				return new File(d, "stubs");
		}
		throw new IllegalStateException("stubs/data not found from " + System.getProperty("user.dir"));
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			Req r = new Req(ex);
			// A request for any other host never leaves this process: it gets 502 Bad Gateway here
			// instead of reaching a real server.
			if (!HOSTS.contains(r.host)) {
				send(ex, 502, "text/plain", ("Bad Gateway: cannot reach " + r.host).getBytes(StandardCharsets.UTF_8));
				return;
			}
			String p = r.path;
			if (p.endsWith("/ebooks_BookDownload.zaction")) {
				BookFiles.bookDownload(r, ex);
			} else if (p.endsWith("/ebooks_VideoDownload2.zaction")) {
				BookFiles.videoDownload(r, ex);
			} else if (p.endsWith(".zaction") || p.endsWith("/clientServer.htm")) {
				Function<Req, Object> h = r.command == null ? null : COMMANDS.get(r.command);
				Object answer;
				if (h == null) {
					ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
					send(ex, 404, null, JSON.toJSONString(Data.fail("未知命令: " + r.command)).getBytes(StandardCharsets.UTF_8));
					return;
				}
				synchronized (data) {
					answer = h.apply(r);
				}
				if (answer instanceof String)
					send(ex, 200, "text/plain;charset=UTF-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
			} else {
				BookFiles.staticFile(r, ex);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** A whole answer with its Content-Length. */
	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		if (type != null)
			ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
