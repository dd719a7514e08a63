// 新闻服务器替身 — the news server stand-in for tests and runs: the data files and what requests stored.
package newsserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Loads channels, news, channel adverts, users, comments, version and theme from the data folder,
 * and keeps what requests add (users, comments and their votes, moods, feedback, clicks) in memory.
 * The data files are never written.
 */
class Store {

	static class Channel {
		int id;
		int pid;
		String name;
		int module;
		String pic;
		String introduction;
		int rank;
	}

	static class Article {
		int id;
		int channel;
		String title;
		String digest;
		String body;
		String pic;
		String time;
		String source;
		int clickCount;
		int type = 1;
		int module = 1;
		boolean hot;
		transient long millis;
	}

	/** An advert among a channel's header pictures (channel_adverts.json). */
	static class Advert {
		int id;
		int channel;
		String title;
		String pic;
		String url;
	}

	static class User {
		int userid;
		String username;
		String imei;
		String password;
	}

	static class Comment {
		int id;
		int contentid;
		int parentid;
		int userid;
		String username;
		String data;
		String time;
		int up;
		int down;
		transient long millis;
	}

	static class Version {
		int code;
		String name;
		String file;
		String log;
	}

	static class Theme {
		String name;
		String version;
		boolean show;
		String pic;
		String msg;
	}

	final File dir;
	final List<Channel> channels;
	final List<Article> articles;
	final List<Advert> adverts;
	final Version version;
	final Theme theme;
	final List<User> users;
	final List<Comment> comments;
	final List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();
	final Map<Integer, Integer> clicks = new HashMap<Integer, Integer>();
	/** Mood votes per article: six counts, mood1 to mood6. */
	final Map<Integer, int[]> moods = new HashMap<Integer, int[]>();
	/** A user's chosen channel ids in their order; a user without an entry sees every top-level channel. */
	final Map<Integer, List<Integer>> channelChoice = new HashMap<Integer, List<Integer>>();
	/** 最近一次打开频道或资料界面的用户(会话);不带userid的保存记在他名下 */
	volatile User session;
	private final Map<Integer, Article> byId = new HashMap<Integer, Article>();
	private int nextCommentId;

	Store(File dir) throws IOException {
		this.dir = dir;
		Gson gson = new Gson();
		channels = read(gson, "channels.json", new TypeToken<List<Channel>>() {}.getType());
		channels.sort(Comparator.comparingInt((Channel c) -> c.rank).thenComparingInt(c -> c.id));
		articles = read(gson, "news.json", new TypeToken<List<Article>>() {}.getType());
		for (Article a : articles) {
			a.millis = parseTime(a.time);
			byId.put(a.id, a);
		}
		// 新闻按时间倒序
		articles.sort((x, y) -> Long.compare(y.millis, x.millis));
		adverts = read(gson, "channel_adverts.json", new TypeToken<List<Advert>>() {}.getType());
		users = read(gson, "users.json", new TypeToken<List<User>>() {}.getType());
		comments = read(gson, "comments.json", new TypeToken<List<Comment>>() {}.getType());
		for (Comment c : comments) {
			c.millis = parseTime(c.time);
			if (c.username == null) {
				User u = user(c.userid);
				c.username = u == null ? "网友" : u.username;
			}
			nextCommentId = Math.max(nextCommentId, c.id);
		}
		version = read(gson, "version.json", Version.class);
		theme = read(gson, "theme.json", Theme.class);
	}

	private <T> T read(Gson gson, String name, Type type) throws IOException {
		byte[] bytes = Files.readAllBytes(new File(dir, name).toPath());
		return gson.fromJson(new String(bytes, StandardCharsets.UTF_8), type);
	}

	static long parseTime(String time) {
		if (time == null) {
			return 0;
		}
		try {
			return format().parse(time).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException("bad time in data: " + time, e);
		}
	}

	static String formatTime(long millis) {
		return format().format(new java.util.Date(millis));
	}

	private static SimpleDateFormat format() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return f;
	}

	// ---- channels and news ----

	Channel channel(int id) {
		for (Channel c : channels) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	/** The home tiles of a user: their stored choice and order, else every top-level channel by rank. */
	List<Channel> navFor(int userid) {
		List<Channel> out = new ArrayList<Channel>();
		List<Integer> chosen = channelChoice.get(userid);
		if (chosen != null) {
			for (int id : chosen) {
				Channel c = channel(id);
				if (c != null) {
					out.add(c);
				}
			}
			return out;
		}
		for (Channel c : channels) {
			if (c.pid == -1) {
				out.add(c);
			}
		}
		return out;
	}

	Article article(int id) {
		return byId.get(id);
	}

	/** The channel's articles, newest first. */
	List<Article> articlesOf(int channel) {
		List<Article> out = new ArrayList<Article>();
		for (Article a : articles) {
			if (a.channel == channel) {
				out.add(a);
			}
		}
		return out;
	}

	List<Advert> advertsOf(int channel) {
		List<Advert> out = new ArrayList<Advert>();
		for (Advert a : adverts) {
			if (a.channel == channel) {
				out.add(a);
			}
		}
		return out;
	}

	long newestTime() {
		return articles.isEmpty() ? 0 : articles.get(0).millis;
	}

	int clickCount(Article a) {
		Integer n = clicks.get(a.id);
		return a.clickCount + (n == null ? 0 : n);
	}

	void click(Article a) {
		clicks.merge(a.id, 1, Integer::sum);
	}

	/** Width / height of a picture in the data's pic folder, read from its PNG header; 0 if unknown. */
	double pictureRatio(String name) {
		File f = picture(name);
		if (f == null) {
			return 0;
		}
		try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
			byte[] sig = new byte[16];
			in.readFully(sig);
			if (sig[1] != 'P' || sig[2] != 'N' || sig[3] != 'G') {
				return 0;
			}
			int w = in.readInt();
			int h = in.readInt();
			return h == 0 ? 0 : (double) w / h;
		} catch (IOException e) {
			return 0;
		}
	}

	File picture(String name) {
		return dataFile("pic", name);
	}

	File dataFile(String folder, String name) {
		if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
			return null;
		}
		File f = new File(new File(dir, folder), name);
		return f.isFile() ? f : null;
	}

	static byte[] readAll(File f) throws IOException {
		try (InputStream in = new FileInputStream(f)) {
			return in.readAllBytes();
		}
	}

	// ---- users ----

	User user(int userid) {
		for (User u : users) {
			if (u.userid == userid) {
				return u;
			}
		}
		return null;
	}

	User userByName(String name) {
		for (User u : users) {
			if (name.equals(u.username)) {
				return u;
			}
		}
		return null;
	}

	User userByDevice(String imei) {
		for (User u : users) {
			if (imei.equals(u.imei)) {
				return u;
			}
		}
		return null;
	}

	User register(String username, String imei, String password) {
		User u = new User();
		for (User o : users) {
			u.userid = Math.max(u.userid, o.userid);
		}
		u.userid++;
		u.username = username != null ? username : "用户" + u.userid;
		u.imei = imei;
		u.password = password == null ? "" : password;
		users.add(u);
		return u;
	}

	// ---- comments ----

	/** Comments on an article (parentid 0) or replies to a comment, newest first. */
	List<Comment> comments(int contentid, int parentid) {
		List<Comment> out = new ArrayList<Comment>();
		for (Comment c : comments) {
			if (c.contentid == contentid && c.parentid == parentid) {
				out.add(c);
			}
		}
		out.sort((x, y) -> x.millis != y.millis ? Long.compare(y.millis, x.millis) : y.id - x.id);
		return out;
	}

	Comment comment(int id) {
		for (Comment c : comments) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	int commentCount(int contentid) {
		int n = 0;
		for (Comment c : comments) {
			if (c.contentid == contentid) {
				n++;
			}
		}
		return n;
	}

	Comment addComment(int contentid, int parentid, int userid, String username, String text) {
		Comment c = new Comment();
		c.id = ++nextCommentId;
		c.contentid = contentid;
		c.parentid = parentid;
		c.userid = userid;
		c.username = username;
		c.data = text;
		// 同一毫秒内的评论也要保持先后
		long now = System.currentTimeMillis();
		for (Comment o : comments) {
			now = Math.max(now, o.millis + 1);
		}
		c.millis = now;
		c.time = formatTime(now);
		comments.add(c);
		return c;
	}

	/** An article's mood counts (mood1 to mood6), zeros before the first vote. */
	int[] moods(int contentid) {
		return moods.computeIfAbsent(contentid, k -> new int[6]);
	}

	static Map<String, String> describe(Comment c) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("id", String.valueOf(c.id));
		m.put("contentid", String.valueOf(c.contentid));
		m.put("parentid", String.valueOf(c.parentid));
		m.put("userid", String.valueOf(c.userid));
		m.put("username", c.username);
		m.put("data", c.data);
		m.put("time", String.valueOf(c.millis));
		m.put("up", String.valueOf(c.up));
		m.put("down", String.valueOf(c.down));
		return m;
	}

	static Map<String, String> describe(User u) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("userid", String.valueOf(u.userid));
		m.put("username", u.username);
		m.put("imei", u.imei);
		m.put("password", u.password);
		return m;
	}
}
