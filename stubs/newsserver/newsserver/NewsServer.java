// 新闻服务器替身 — the news server stand-in for tests and runs: HTTP plumbing, routing and the public API.
package newsserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A real HTTP server on 127.0.0.1 that answers the app's requests. The app reaches it as an HTTP
 * proxy (http.proxyHost / http.proxyPort), so every request line carries an absolute URI such as
 * {@code GET http://wap.news.example/app/index/in.do?tstag=t}; all hosts are treated alike and
 * only the path picks the endpoint (see {@link Endpoints}).
 */
public class NewsServer {

	/** Host used in the URLs this server puts into its answers; they come back through the proxy. */
	public static final String BASE = "http://wap.news.example/";

	/** One endpoint: gets the parsed request, returns an object to send as JSON, a {@link Reply}, or null for 404. */
	interface Route {
		Object handle(Request r) throws IOException;
	}

	/** A parsed request: method, normalized path (no leading slash), and query plus form parameters. */
	static class Request {
		String method;
		String path;
		String query;
		final Map<String, String> params = new LinkedHashMap<String, String>();
		Map<String, List<String>> headers;
		byte[] body;

		/** The first non-empty value among the given parameter names, or null. */
		String param(String... names) {
			for (String n : names) {
				String v = params.get(n);
				if (v != null && !v.trim().isEmpty() && !"null".equals(v)) {
					return v.trim();
				}
			}
			return null;
		}

		int intParam(int fallback, String... names) {
			String v = param(names);
			if (v == null) {
				return fallback;
			}
			try {
				return Integer.parseInt(v);
			} catch (NumberFormatException e) {
				return fallback;
			}
		}
	}

	/** A raw answer: status, content type and bytes. */
	static class Reply {
		final int status;
		final String type;
		final byte[] bytes;

		Reply(int status, String type, byte[] bytes) {
			this.status = status;
			this.type = type;
			this.bytes = bytes;
		}

		/** A JSON answer with a status other than 200 (e.g. {flag:false} with 404). */
		static Reply json(int status, Object body) {
			return new Reply(status, JSON_TYPE, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
		}
	}

	static final String JSON_TYPE = "application/json; charset=utf-8";
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer server;
	private final ExecutorService executor;
	final Store store;
	private final Map<String, Route> routes = new LinkedHashMap<String, Route>();
	private final Map<String, Route> prefixRoutes = new LinkedHashMap<String, Route>();
	private final List<String> requests = new ArrayList<String>();
	private final boolean log = Boolean.getBoolean("newsserver.log");

	private NewsServer(int port, File dataDir) throws IOException {
		store = new Store(dataDir);
		new Endpoints(this, store).register();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "newsserver");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::exchange);
		server.start();
	}

	/** Starts a server on the port (0 = a free one) with the data folder from -Dnewsserver.data or stubs/newsserver/data. */
	public static NewsServer start(int port) throws IOException {
		return start(port, new File(System.getProperty("newsserver.data", "stubs/newsserver/data")));
	}

	public static NewsServer start(int port, File dataDir) throws IOException {
		return new NewsServer(port, dataDir);
	}

	public static void main(String[] args) throws IOException {
		NewsServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("news server on port " + s.port());
		System.out.flush();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	// ---- what the server stored, for tests ----

	/** Every feedback received: username, content, userid (if sent), time (epoch ms). */
	public synchronized List<Map<String, String>> feedbacks() {
		return copy(store.feedbacks);
	}

	/** Comments on an article, newest first, replies included: id, contentid, parentid, userid, username, data, time (epoch ms), up, down. */
	public synchronized List<Map<String, String>> comments(int contentid) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Store.Comment c : store.comments) {
			if (c.contentid == contentid) {
				out.add(Store.describe(c));
			}
		}
		out.sort((a, b) -> Long.compare(Long.parseLong(b.get("time")), Long.parseLong(a.get("time"))));
		return out;
	}

	/** All users, from users.json and registered since: userid, username, imei, password. */
	public synchronized List<Map<String, String>> users() {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Store.User u : store.users) {
			out.add(Store.describe(u));
		}
		return out;
	}

	/** An article's click count: the data's count plus the times its body was served. */
	public synchronized int clickCount(int newsid) {
		Store.Article a = store.article(newsid);
		return a == null ? -1 : store.clickCount(a);
	}

	/** Every request seen, in order, as "METHOD path" or "METHOD path?query". */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	private static List<Map<String, String>> copy(List<Map<String, String>> in) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : in) {
			out.add(Collections.unmodifiableMap(new LinkedHashMap<String, String>(m)));
		}
		return out;
	}

	// ---- routing ----

	/** Adds an endpoint for an exact path such as "portal/news/list.do". */
	void on(String path, Route route) {
		routes.put(path, route);
	}

	/** Adds an endpoint for every path under a prefix such as "pic/". */
	void under(String prefix, Route route) {
		prefixRoutes.put(prefix, route);
	}

	private Route find(String path) {
		Route r = routes.get(path);
		if (r != null) {
			return r;
		}
		for (Map.Entry<String, Route> e : prefixRoutes.entrySet()) {
			if (path.startsWith(e.getKey())) {
				return e.getValue();
			}
		}
		return null;
	}

	private void exchange(HttpExchange ex) throws IOException {
		try {
			Request r = read(ex);
			Route route = find(r.path);
			Object out;
			synchronized (this) {
				requests.add(r.method + " " + r.path + (r.query == null ? "" : "?" + r.query));
				out = route == null ? null : route.handle(r);
			}
			Reply reply;
			if (out == null) {
				reply = new Reply(404, "text/plain; charset=utf-8", ("not found: " + r.path).getBytes(StandardCharsets.UTF_8));
			} else if (out instanceof Reply) {
				reply = (Reply) out;
			} else {
				reply = new Reply(200, JSON_TYPE, GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
			}
			if (log) {
				System.err.println("newsserver: " + r.method + " " + ex.getRequestURI() + " -> " + reply.status);
			}
			send(ex, reply);
		} catch (RuntimeException | IOException e) {
			e.printStackTrace();
			try {
				send(ex, new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8)));
			} catch (IOException ignored) {
				// the client went away
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, Reply reply) throws IOException {
		ex.getResponseHeaders().set("Content-Type", reply.type);
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(reply.bytes.length));
			ex.sendResponseHeaders(reply.status, -1);
			return;
		}
		ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
		if (reply.bytes.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(reply.bytes);
			}
		}
	}

	private static Request read(HttpExchange ex) throws IOException {
		Request r = new Request();
		r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
		String path = ex.getRequestURI().getPath();
		path = path == null ? "" : path.replaceAll("/{2,}", "/");
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		r.path = path;
		r.query = ex.getRequestURI().getRawQuery();
		r.headers = ex.getRequestHeaders();
		parseForm(r.query, StandardCharsets.UTF_8, r.params);
		try (InputStream in = ex.getRequestBody()) {
			r.body = in.readAllBytes();
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (r.body.length > 0 && (type == null || type.toLowerCase(Locale.ROOT).contains("x-www-form-urlencoded"))) {
			Charset cs = charsetOf(type);
			parseForm(new String(r.body, cs), cs, r.params);
		}
		return r;
	}

	private static Charset charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase(Locale.ROOT).startsWith("charset=")) {
					try {
						return Charset.forName(part.substring(8).replace("\"", "").trim());
					} catch (RuntimeException e) {
						break;
					}
				}
			}
		}
		return StandardCharsets.UTF_8;
	}

	/** Parses "a=1&b=%E4%B8%AD" into the map; later values of a name replace earlier ones. */
	static void parseForm(String raw, Charset cs, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(k, cs), URLDecoder.decode(v, cs));
			} catch (IllegalArgumentException e) {
				into.put(k, v);
			}
		}
	}
}
