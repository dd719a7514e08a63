// 新闻服务器替身 — the news server stand-in for tests and runs: the endpoints and the JSON they answer.
package newsserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import newsserver.NewsServer.Reply;
import newsserver.NewsServer.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One method per endpoint. Each answer is built from the data files and the stored state, with
 * the field names of the app's Gson models (io.model.n.*). Adding an endpoint is one line in
 * {@link #register()} and one method.
 */
class Endpoints {

	static final int NEWS_PAGE = 10;
	static final int COMMENT_PAGE = 10;
	static final int REPLY_PAGE = 3;
	static final int HOT_PICS = 5;
	static final long DAY = 24L * 60 * 60 * 1000;

	// 手机端参数名(PhoneInfo 的各版本写法都接受)
	static final String[] NAME = {"username", "userName", "uname", "name"};
	static final String[] DEVICE = {"imei", "IMEI", "deviceid", "deviceId", "device_id", "phoneid", "phoneId", "uuid", "mac"};
	static final String[] PASSWORD = {"password", "pwd", "passwd"};
	static final String[] VERSION = {"versionCode", "versioncode", "vercode", "versionName", "version", "appversion"};
	static final String[] THEME = {"themeVersion", "theme_version", "themeversion", "theme"};

	private final NewsServer server;
	private final Store store;

	Endpoints(NewsServer server, Store store) {
		this.server = server;
		this.store = store;
	}

	void register() {
		server.on("app/index/in.do", this::index);
		server.on("app/user/login.do", this::login);
		server.on("portal/index.do", this::homePage);
		server.on("portal/news/list.do", this::newsList);
		server.on("portal/news/more.do", this::moreNews);
		server.on("portal/module/list.do", this::moduleList);
		server.on("portal/module/more.do", this::moreModule);
		server.on("portal/news/content.do", this::newsBody);
		server.on("portal/news/discuss/list.do", this::commentList);
		server.on("portal/picture/discuss/list.do", this::commentList);
		server.on("news/discuss/list.do", this::commentList);
		server.on("portal/news/setdiscuss.do", this::addComment);
		server.on("news/discuss/reply.do", this::addComment);
		server.on("news/discuss/vote.do", this::vote);
		server.on("portal/indexContentDiscuss.do", this::discussion);
		server.on("portal/indexSetDiscuss.do", this::addDiscussion);
		server.on("portal/indexSetDiscussMood.do", this::addMood);
		server.on("app/userfeedback.do", this::feedback);
		server.under("pic/", r -> file("pic", r.path.substring("pic/".length())));
		server.under("file/", r -> file("file", r.path.substring("file/".length())));
		RenbeviaEndpoints.register(server, store);
		MediaEndpoints.register(server, store);
		ChannelEndpoints.register(server, store);
		MoreEndpoints.register(server, store);
		PushEndpoints.register(server, store);
		RenbeviaMediaEndpoints.register(server, store);
	}

	// ---- URLs put into answers (they come back through the proxy) ----

	static String pic(String name) {
		return name == null || name.isEmpty() ? null : NewsServer.BASE + "pic/" + name;
	}

	static String fileUrl(String name) {
		return NewsServer.BASE + "file/" + name;
	}

	static String listUrl(Store.Channel c) {
		return MediaEndpoints.isMedia(c.module) ? MediaEndpoints.listUrl(c.id) : NewsServer.BASE + "portal/news/list.do?channel=" + c.id;
	}

	static String moreUrl(Store.Channel c, int page) {
		return NewsServer.BASE + "portal/news/more.do?channel=" + c.id + "&page=" + page;
	}

	/** A channel's list for the sub-screens (SubContentActivity 0, NewsListFragment): Chanel.url of a news channel. */
	static String moduleListUrl(Store.Channel c) {
		return NewsServer.BASE + "portal/module/list.do?channel=" + c.id;
	}

	static String moduleMoreUrl(Store.Channel c, int page) {
		return NewsServer.BASE + "portal/module/more.do?channel=" + c.id + "&page=" + page;
	}

	/** The article URL carries channelid and contentid, which ContentNewsFragment parses back out of it. */
	static String articleUrl(Store.Article a) {
		return NewsServer.BASE + "portal/news/content.do?channelid=" + a.channel + "&contentid=" + a.id;
	}

	static String commentsUrl(int contentid, int parentid, int page) {
		return NewsServer.BASE + "portal/news/discuss/list.do?contentid=" + contentid
				+ (parentid > 0 ? "&parentid=" + parentid : "") + "&pageid=" + page;
	}

	// ---- start page: hot pictures, channels, theme, update, userid ----

	/** app/index/in.do → io.model.n.HotsAndHomePage */
	private Object index(Request r) {
		Login login = authenticate(r);
		int userid = login.user == null ? -1 : login.user.userid;
		List<Object> pics = new ArrayList<Object>();
		for (Store.Article a : store.articles) {
			if (a.hot && pics.size() < HOT_PICS) {
				pics.add(hotPic(a));
			}
		}
		Map<String, Object> out = obj("flag", true, "update", update(r));
		navInto(out, userid);
		out.put("pics", pics);
		out.put("theme", theme(r));
		out.put("userid", userid);
		return out;
	}

	/** IndexPage.Update: flag when the phone reports an older version than version.json's. */
	private Map<String, Object> update(Request r) {
		String have = r.param(VERSION);
		boolean older = have != null && olderThanLatest(have);
		return obj("flag", older, "url", fileUrl(store.version.file));
	}

	private boolean olderThanLatest(String have) {
		if (have.matches("\\d+")) {
			return Long.parseLong(have) < store.version.code;
		}
		String[] a = have.split("\\.");
		String[] b = store.version.name.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? leadingInt(a[i]) : 0;
			int y = i < b.length ? leadingInt(b[i]) : 0;
			if (x != y) {
				return x < y;
			}
		}
		return false;
	}

	private static int leadingInt(String s) {
		String d = s.replaceAll("^(\\d*).*$", "$1");
		return d.isEmpty() ? 0 : Integer.parseInt(d);
	}

	/** HotsAndHomePage.Theme: flag (download it) when shown and the phone's theme version differs. */
	private Map<String, Object> theme(Request r) {
		Store.Theme t = store.theme;
		String have = r.param(THEME);
		String url = pic(t.pic);
		return obj("flag", t.show && !t.version.equals(have), "show", t.show, "name", t.name,
				"full_image_ldpi", url, "full_image_mdpi", url, "full_image_hdpi", url,
				"msg", t.msg, "version", t.version);
	}

	private Map<String, Object> hotPic(Store.Article a) {
		String url = pic(a.pic);
		return obj("channelName", channelName(a), "module", String.valueOf(a.module), "title", a.title,
				"introduction", a.digest, "half_image", url, "full_image_ldpi", url,
				"full_image_mdpi", url, "full_image_hdpi", url, "url", articleUrl(a),
				"time", a.millis, "type", a.type, "source", a.source);
	}

	// ---- login ----

	private static class Login {
		Store.User user;
		String msg;
	}

	/** Finds the user the request names (username first, else the phone's id); an unknown one is registered. */
	private Login authenticate(Request r) {
		Login l = new Login();
		String name = r.param(NAME);
		String device = r.param(DEVICE);
		String password = r.param(PASSWORD);
		Store.User u = name != null ? store.userByName(name) : device != null ? store.userByDevice(device) : null;
		if (name == null && device == null) {
			l.msg = "缺少用户名或手机标识";
		} else if (u == null) {
			l.user = store.register(name, device, password);
			l.msg = "注册成功";
		} else if (password != null && u.password != null && !u.password.isEmpty() && !u.password.equals(password)) {
			l.msg = "密码错误";
		} else {
			l.user = u;
			l.msg = "登录成功";
		}
		return l;
	}

	/** app/user/login.do → io.model.n.LoginResult */
	private Object login(Request r) {
		Login l = authenticate(r);
		return obj("flag", l.user != null, "msg", l.msg, "userid", l.user == null ? -1 : l.user.userid);
	}

	// ---- home tiles ----

	/** portal/index.do → io.model.n.HomePage */
	private Object homePage(Request r) {
		Map<String, Object> out = obj("flag", true);
		navInto(out, r.intParam(-1, "userid"));
		return out;
	}

	private void navInto(Map<String, Object> out, int userid) {
		List<Store.Channel> chosen = store.navFor(userid);
		List<Object> nav = new ArrayList<Object>();
		for (Store.Channel c : chosen) {
			nav.add(navItem(c, true));
		}
		double ratio = chosen.isEmpty() ? 0 : store.pictureRatio(chosen.get(0).pic);
		out.put("nav_lw_radio", ratio > 0 ? ratio : 1.0);
		out.put("nav", nav);
	}

	/** io.model.n.ChanelItem; newCount = the channel's articles from the last day of news. */
	private Map<String, Object> navItem(Store.Channel c, boolean select) {
		int fresh = 0;
		for (Store.Article a : store.articlesOf(c.id)) {
			if (a.millis > store.newestTime() - DAY) {
				fresh++;
			}
		}
		boolean children = false;
		for (Store.Channel o : store.channels) {
			children |= o.pid == c.id;
		}
		return obj("id", c.id, "pid", c.pid, "name", c.name, "icon", pic(c.pic), "url", listUrl(c),
				"module", c.module, "isHaveChild", children, "introduction", c.introduction,
				"select", select, "newCount", fresh, "rank", c.rank);
	}

	// ---- news lists ----

	private Store.Channel channelOf(Request r) {
		return store.channel(r.intParam(-1, "channel", "channelid", "id"));
	}

	/** portal/news/list.do?channel=N → io.model.n.ModuleNew (first page plus header pictures) */
	private Object newsList(Request r) {
		Store.Channel c = channelOf(r);
		if (c == null) {
			return Reply.json(404, obj("flag", false, "pics", new ArrayList<Object>(), "list", new ArrayList<Object>(),
					"more", obj("flag", false, "msg", "频道不存在")));
		}
		List<Store.Article> all = store.articlesOf(c.id);
		List<Object> pics = new ArrayList<Object>();
		for (Store.Article a : all) {
			if (a.hot) {
				pics.add(hotPic(a));
			}
		}
		return obj("flag", true, "pics", pics, "list", page(all, 1), "more", more(moreUrl(c, 2), all.size(), 1));
	}

	/** portal/news/more.do?channel=N&page=P → io.model.n.MoreNewsInfo */
	private Object moreNews(Request r) {
		Store.Channel c = channelOf(r);
		if (c == null) {
			return Reply.json(404, obj("flag", false, "list", new ArrayList<Object>(),
					"more", obj("flag", false, "msg", "频道不存在")));
		}
		int page = Math.max(1, r.intParam(2, "page", "pageid"));
		List<Store.Article> all = store.articlesOf(c.id);
		List<Object> list = page(all, page);
		return obj("flag", !list.isEmpty(), "list", list, "more", more(moreUrl(c, page + 1), all.size(), page));
	}

	private List<Object> page(List<Store.Article> all, int page) {
		List<Object> out = new ArrayList<Object>();
		for (int i = (page - 1) * NEWS_PAGE; i < Math.min(all.size(), page * NEWS_PAGE); i++) {
			out.add(newsInfo(all.get(i)));
		}
		return out;
	}

	/** The "more" of a list page: the next page's URL while articles are left after this page. */
	private Map<String, Object> more(String next, int total, int page) {
		int left = total - page * NEWS_PAGE;
		return left > 0
				? obj("flag", true, "url", next, "msg", "还有" + left + "条新闻")
				: obj("flag", false, "msg", "没有更多新闻了");
	}

	/** io.model.n.NewsInfo */
	private Map<String, Object> newsInfo(Store.Article a) {
		return obj("module", String.valueOf(a.module), "title", a.title, "channelName", channelName(a),
				"pic", pic(a.pic), "url", articleUrl(a), "time", a.millis, "source", a.source,
				"clickCount", store.clickCount(a), "type", a.type, "comments", store.commentCount(a.id));
	}

	private String channelName(Store.Article a) {
		Store.Channel c = store.channel(a.channel);
		return c == null ? null : c.name;
	}

	// ---- news lists of the sub-screens (NewsListFragment, NewsContentFragment) ----

	/**
	 * portal/module/list.do?channel=N → io.model.News: header pictures (the channel's adverts as
	 * hotAd, then its hot articles as hotContent), the first page as programs.pros, and more.
	 */
	private Object moduleList(Request r) {
		Store.Channel c = channelOf(r);
		if (c == null) {
			return Reply.json(404, obj("flag", false, "msg", "频道不存在"));
		}
		List<Store.Article> all = store.articlesOf(c.id);
		List<Object> pics = new ArrayList<Object>();
		for (Store.Advert ad : store.advertsOf(c.id)) {
			pics.add(obj("type", "hotAd", "title", ad.title, "pic", pic(ad.pic), "url", ad.url));
		}
		for (Store.Article a : all) {
			if (a.hot) {
				pics.add(obj("type", "hotContent", "title", a.title, "pic", pic(a.pic), "url", articleUrl(a),
						"time", a.millis));
			}
		}
		Map<String, Object> show = obj("time", true, "source", true, "clickCount", true, "comments", true);
		Map<String, Object> programs = obj("module", c.name, "titlepicswitch", true,
				"subtitlepic", obj("flag", false), "pros", prosPage(all, 1), "show", show);
		return obj("flag", true, "pics", pics, "programs", programs,
				"more", more(moduleMoreUrl(c, 2), all.size(), 1));
	}

	/** portal/module/more.do?channel=N&page=P → io.model.MoreNews (programs is the page's Pros) */
	private Object moreModule(Request r) {
		Store.Channel c = channelOf(r);
		if (c == null) {
			return Reply.json(404, obj("flag", false, "programs", new ArrayList<Object>(),
					"more", obj("flag", false, "msg", "频道不存在")));
		}
		int page = Math.max(1, r.intParam(2, "page", "pageid"));
		List<Store.Article> all = store.articlesOf(c.id);
		List<Object> pros = prosPage(all, page);
		return obj("flag", !pros.isEmpty(), "programs", pros, "more", more(moduleMoreUrl(c, page + 1), all.size(), page));
	}

	/** io.model.Pros of one page */
	private List<Object> prosPage(List<Store.Article> all, int page) {
		List<Object> out = new ArrayList<Object>();
		for (int i = (page - 1) * NEWS_PAGE; i < Math.min(all.size(), page * NEWS_PAGE); i++) {
			Store.Article a = all.get(i);
			out.add(obj("title", a.title, "pic", pic(a.pic), "url", articleUrl(a), "time", a.millis,
					"source", a.source, "clickCount", store.clickCount(a), "commentCount", store.commentCount(a.id)));
		}
		return out;
	}

	// ---- article body ----

	/** portal/news/content.do?contentid=N (or id=N) → io.model.n.NewsBody; each answer counts a click. */
	private Object newsBody(Request r) {
		Store.Article a = store.article(r.intParam(-1, "contentid", "id"));
		if (a == null) {
			return Reply.json(404, obj("flag", false));
		}
		store.click(a);
		return obj("flag", true, "content", obj("id", a.id, "clickCount", store.clickCount(a), "title", a.title,
				"type", a.type, "module", a.module, "comments", store.commentCount(a.id),
				"channelName", channelName(a), "channelid", a.channel, "source", a.source,
				"time", Store.formatTime(a.millis), "pic", pic(a.pic), "data", a.body));
	}

	// ---- comments ----

	/**
	 * portal/news/discuss/list.do?contentid=N[&parentid=C][&pageid=P] → io.model.n.CommentInfo.
	 * Without parentid: the article's comments, newest first, 10 a page, each with its first
	 * replies in sub. With parentid: that comment's replies, 3 a page.
	 */
	private Object commentList(Request r) {
		int contentid = r.intParam(-1, "contentid", "id");
		int parentid = r.intParam(0, "parentid");
		int page = Math.max(1, r.intParam(1, "pageid", "page"));
		if (store.article(contentid) == null) {
			return Reply.json(404, obj("flag", false, "list", new ArrayList<Object>(),
					"more", obj("flag", false, "msg", "新闻不存在")));
		}
		int size = parentid > 0 ? REPLY_PAGE : COMMENT_PAGE;
		List<Store.Comment> all = store.comments(contentid, parentid);
		List<Object> list = new ArrayList<Object>();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
			list.add(comment(all.get(i), parentid == 0));
		}
		boolean more = all.size() > page * size;
		return obj("flag", true, "parentid", parentid, "list", list, "count", all.size(),
				"more", obj("flag", more, "url", more ? commentsUrl(contentid, parentid, page + 1) : null,
						"msg", more ? "还有" + (all.size() - page * size) + "条评论" : "没有更多评论了"));
	}

	/** CommentInfo.Comment; time is epoch milliseconds as a string, which the screens parse. */
	private Map<String, Object> comment(Store.Comment c, boolean withReplies) {
		List<Store.Comment> replies = store.comments(c.contentid, c.id);
		List<Object> sub = new ArrayList<Object>();
		for (int i = 0; withReplies && i < Math.min(REPLY_PAGE, replies.size()); i++) {
			sub.add(comment(replies.get(i), false));
		}
		boolean more = replies.size() > sub.size();
		Store.Article a = store.article(c.contentid);
		return obj("id", c.id, "contentid", c.contentid, "url", a == null ? null : articleUrl(a),
				"username", c.username, "time", String.valueOf(c.millis), "data", c.data,
				"up", c.up, "down", c.down, "sub", sub,
				"more", obj("flag", more, "url", more ? commentsUrl(c.contentid, c.id, sub.isEmpty() ? 1 : 2) : null,
						"msg", more ? "还有" + (replies.size() - sub.size()) + "条回复" : ""));
	}

	/**
	 * portal/news/setdiscuss.do (contentid, discuss, userid) and news/discuss/reply.do (contentid,
	 * content, userid, moduleid, channelid, type[, discussid: the comment replied to])
	 * → io.model.n.JsonResult
	 */
	private Object addComment(Request r) {
		Store.Article a = store.article(r.intParam(-1, "contentid", "id"));
		String text = r.param("discuss", "content", "data");
		int parentid = r.intParam(0, "parentid", "discussid");
		if (a == null) {
			return obj("flag", false, "msg", "新闻不存在");
		}
		if (text == null) {
			return obj("flag", false, "msg", "评论内容不能为空");
		}
		Store.Comment parent = store.comment(parentid);
		if (parentid > 0 && (parent == null || parent.contentid != a.id)) {
			return obj("flag", false, "msg", "回复的评论不存在");
		}
		int userid = r.intParam(-1, "userid");
		Store.User u = store.user(userid);
		String name = u != null ? u.username : r.param(NAME);
		store.addComment(a.id, parentid, userid, name != null ? name : "网友", text);
		return obj("flag", true, "msg", parentid > 0 ? "回复成功" : "评论成功");
	}

	/** news/discuss/vote.do (discussid, result: true up / false down, moduleid, type) → io.model.n.JsonResult */
	private Object vote(Request r) {
		Store.Comment c = store.comment(r.intParam(-1, "discussid"));
		String result = r.param("result");
		if (c == null) {
			return obj("flag", false, "msg", "评论不存在");
		}
		if (!"true".equals(result) && !"false".equals(result)) {
			return obj("flag", false, "msg", "缺少投票结果");
		}
		if ("true".equals(result)) {
			c.up++;
		} else {
			c.down++;
		}
		return obj("flag", true, "msg", "true".equals(result) ? "支持成功" : "反对成功");
	}

	// ---- the portal's discussion of an article (NewsContentFragment, MenuDialogFragment) ----

	/**
	 * portal/indexContentDiscuss.do?contentid=N[&distype=hotpic] → io.model.NewsContent: the body,
	 * the mood counts and the article's comments, oldest first (the page appends them in order).
	 */
	private Object discussion(Request r) {
		Store.Article a = store.article(r.intParam(-1, "contentid", "id"));
		if (a == null) {
			return Reply.json(404, obj("content", obj("flag", false), "discussMood", obj("flag", false),
					"discuss", obj("flag", false)));
		}
		List<Object> discuss = new ArrayList<Object>();
		List<Store.Comment> all = store.comments(a.id, 0);
		Collections.reverse(all);
		for (Store.Comment c : all) {
			discuss.add(obj("dis", c.data, "time", Store.formatTime(c.millis), "user", c.username));
		}
		int[] m = store.moods(a.id);
		return obj("content", obj("flag", true, "title", a.title, "time", Store.formatTime(a.millis),
						"source", a.source, "data", a.body),
				"discussMood", obj("flag", true, "mood", obj("mood1", m[0], "mood2", m[1], "mood3", m[2],
						"mood4", m[3], "mood5", m[4], "mood6", m[5])),
				"discuss", obj("flag", true, "discuss", discuss));
	}

	/** The form field comment={...} that CommentSubmitAsyncTask.Builder sends, or null. */
	private static JsonObject commentJson(Request r) {
		String json = r.param("comment");
		try {
			return json == null ? null : JsonParser.parseString(json).getAsJsonObject();
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static int intOf(JsonObject o, String name) {
		try {
			return o.has(name) ? o.get(name).getAsInt() : -1;
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** portal/indexSetDiscuss.do comment={content, channelid, contentid[, distype]} → io.model.n.JsonResult */
	private Object addDiscussion(Request r) {
		JsonObject c = commentJson(r);
		Store.Article a = c == null ? null : store.article(intOf(c, "contentid"));
		if (a == null) {
			return obj("flag", false, "msg", "新闻不存在");
		}
		String text = c.has("content") ? c.get("content").getAsString().trim() : "";
		if (text.isEmpty()) {
			return obj("flag", false, "msg", "评论内容不能为空");
		}
		store.addComment(a.id, 0, -1, "网友", text);
		return obj("flag", true, "msg", "评论成功");
	}

	/** portal/indexSetDiscussMood.do comment={contentid, dismood: 1 to 6[, distype]} → io.model.n.JsonResult */
	private Object addMood(Request r) {
		JsonObject c = commentJson(r);
		Store.Article a = c == null ? null : store.article(intOf(c, "contentid"));
		if (a == null) {
			return obj("flag", false, "msg", "新闻不存在");
		}
		int mood = intOf(c, "dismood");
		if (mood < 1 || mood > 6) {
			return obj("flag", false, "msg", "没有这种心情");
		}
		store.moods(a.id)[mood - 1]++;
		return obj("flag", true, "msg", "心情提交成功");
	}

	// ---- feedback ----

	/** app/userfeedback.do (username, content) → io.model.n.JsonResult */
	private Object feedback(Request r) {
		String name = r.param("username");
		String content = r.param("content");
		if (name == null || content == null) {
			return obj("flag", false, "msg", "昵称和意见都不能为空");
		}
		Map<String, String> f = new LinkedHashMap<String, String>();
		f.put("username", name);
		f.put("content", content);
		String userid = r.param("userid");
		if (userid != null) {
			f.put("userid", userid);
		}
		f.put("time", String.valueOf(System.currentTimeMillis()));
		store.feedbacks.add(f);
		return obj("flag", true, "msg", "感谢您的宝贵意见");
	}

	// ---- pictures and files ----

	private Object file(String folder, String name) throws IOException {
		File f = store.dataFile(folder, name);
		return f == null ? null : new Reply(200, contentType(name), Store.readAll(f));
	}

	static String contentType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		switch (ext) {
		case "png":
			return "image/png";
		case "jpg":
		case "jpeg":
			return "image/jpeg";
		case "gif":
			return "image/gif";
		case "apk":
			return "application/vnd.android.package-archive";
		case "json":
			return NewsServer.JSON_TYPE;
		case "html":
		case "htm":
			return "text/html; charset=utf-8";
		case "txt":
			return "text/plain; charset=utf-8";
		case "mp4":
			return "video/mp4";
		case "mp3":
			return "audio/mpeg";
		case "zip":
			return "application/zip";
		default:
			return "application/octet-stream";
		}
	}

	/** An ordered JSON object from name, value pairs; null values are left out of the JSON. */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}
}
