// 新闻服务器替身 — the news server stand-in: the paths of channels, search, skins, person info and adverts.
package newsserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import newsserver.NewsServer.Reply;
import newsserver.NewsServer.Request;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static newsserver.Endpoints.obj;

/**
 * The user's channel choice and order (kept in {@link Store#channelChoice}, which the home tiles
 * read), the channel tree, search, skins, person info with its area list, and advert pages.
 * Data: channels.json plus navigation.json (the tree below the channels), skins.json and skin/,
 * areas.json, adverts.json.
 * <p>
 * The channel screens and the person screen post their changes without a userid (only the
 * channel centre sends one); such a post is applied to the user who last loaded one of these
 * screens, as a server session would.
 */
class ChannelEndpoints {

	static final String[] FIELDS = {"name", "sex", "age", "tel", "email", "address", "income"};

	/** 频道树中频道之下的栏目;articles为该栏目的新闻id */
	static class NavEntry {
		int id;
		int pid;
		String name;
		int module;
		List<Integer> articles;
	}

	static class Skin {
		int id;
		String skinname;
		String filename;
		String file;
	}

	static class AreaEntry {
		String id;
		String pid;
		String name;
	}

	/** type "0": data为正文HTML;type "1": data为广告页地址 */
	static class Advert {
		int id;
		String title;
		String type;
		String data;
	}

	private final Store store;
	private final List<NavEntry> tree;
	private final List<Skin> skins;
	private final List<AreaEntry> areas;
	private final List<Advert> adverts;
	/** 用户资料:userid → 各项(含area) */
	private final Map<Integer, Map<String, Object>> personData = new HashMap<Integer, Map<String, Object>>();

	private ChannelEndpoints(Store store) throws IOException {
		this.store = store;
		Gson gson = new Gson();
		tree = read(gson, "navigation.json", new TypeToken<List<NavEntry>>() {}.getType());
		skins = read(gson, "skins.json", new TypeToken<List<Skin>>() {}.getType());
		areas = read(gson, "areas.json", new TypeToken<List<AreaEntry>>() {}.getType());
		adverts = read(gson, "adverts.json", new TypeToken<List<Advert>>() {}.getType());
	}

	private <T> T read(Gson gson, String name, Type type) throws IOException {
		byte[] bytes = Files.readAllBytes(new File(store.dir, name).toPath());
		return gson.fromJson(new String(bytes, StandardCharsets.UTF_8), type);
	}

	static void register(NewsServer server, Store store) {
		ChannelEndpoints c;
		try {
			c = new ChannelEndpoints(store);
		} catch (IOException e) {
			throw new IllegalStateException("channel data", e);
		}
		server.on("app/user/channel/centre.do", c::centre);
		server.on("app/selectNavsInit.do", c::selectNavs);
		server.on("app/rankNavsInit.do", c::rankNavs);
		server.on("app/user/updchannel.do", c::updateChannels);
		server.on("portal/indexNavigation.do", c::navigation);
		server.on("portal/subNavigation.do", c::subNavigation);
		server.on("portal/navigation/list.do", c::navigationList);
		server.on("app/searchsenior.do", r -> obj("flag", true, "module", List.of(obj("moduleid", 0, "modulename", "新闻"))));
		server.on("app/search.do", c::search);
		server.on("app/skinInit.do", c::skinList);
		server.under("skin/", c::skinFile);
		server.on("app/userDataInit.do", c::personInfo);
		server.on("app/updUserData.do", c::updatePersonInfo);
		server.on("app/areaInit.do", c::areaList);
		server.on("portal/advert/content.do", c::advert);
	}

	// ---- 用户 ----

	/** The user the request names by userid or username; remembered as the session. */
	private Store.User seen(Request r) {
		Store.User u = store.user(r.intParam(-1, "userid"));
		String name = r.param(Endpoints.NAME);
		if (u == null && name != null) {
			u = store.userByName(name);
		}
		if (u != null) {
			store.session = u;
		}
		return u;
	}

	/** The user a post names, else the session's. */
	private Store.User poster(Request r) {
		Store.User u = seen(r);
		return u != null ? u : store.session;
	}

	// ---- 频道订阅与排序 ----

	private List<Store.Channel> topChannels() {
		List<Store.Channel> out = new ArrayList<Store.Channel>();
		for (Store.Channel c : store.channels) {
			if (c.pid == -1) {
				out.add(c);
			}
		}
		return out;
	}

	/** The user's channels in their order, then the other top-level channels by rank. */
	private List<Store.Channel> centreOrder(List<Store.Channel> chosen) {
		List<Store.Channel> out = new ArrayList<Store.Channel>(chosen);
		for (Store.Channel c : topChannels()) {
			if (!out.contains(c)) {
				out.add(c);
			}
		}
		return out;
	}

	private List<Store.Channel> chosen(Request r) {
		Store.User u = seen(r);
		return store.navFor(u == null ? -1 : u.userid);
	}

	/** app/user/channel/centre.do → io.model.n.Chanel (ChanelItem with introduction and select) */
	private Object centre(Request r) {
		List<Store.Channel> chosen = chosen(r);
		List<Object> nav = new ArrayList<Object>();
		for (Store.Channel c : centreOrder(chosen)) {
			nav.add(obj("id", c.id, "pid", c.pid, "name", c.name, "icon", Endpoints.pic(c.pic),
					"url", Endpoints.listUrl(c), "module", c.module, "introduction", c.introduction,
					"select", chosen.contains(c), "rank", c.rank));
		}
		return obj("flag", true, "nav", nav);
	}

	/** app/selectNavsInit.do → io.model.Navigation: every top-level channel, select = chosen */
	private Object selectNavs(Request r) {
		List<Store.Channel> chosen = chosen(r);
		List<Object> nav = new ArrayList<Object>();
		for (Store.Channel c : topChannels()) {
			nav.add(chanel(c, chosen.contains(c)));
		}
		return obj("flag", true, "nav", nav);
	}

	/** app/rankNavsInit.do → io.model.Navigation: the chosen channels in the user's order */
	private Object rankNavs(Request r) {
		List<Object> nav = new ArrayList<Object>();
		for (Store.Channel c : chosen(r)) {
			nav.add(chanel(c, true));
		}
		return obj("flag", true, "nav", nav);
	}

	/**
	 * app/user/updchannel.do: "id:module,…" as field nav (with userid) or inside the JSON field Nav
	 * ({"nav":"…"}, the session's user) → {flag, msg}. Stores the ids in that order.
	 */
	private Object updateChannels(Request r) {
		String list = r.param("nav");
		String json = r.param("Nav");
		if (list == null && json != null) {
			try {
				JsonElement nav = JsonParser.parseString(json).getAsJsonObject().get("nav");
				list = nav == null || nav.isJsonNull() ? null : nav.getAsString();
			} catch (RuntimeException e) {
				return obj("flag", false, "msg", "频道数据格式错误");
			}
		}
		Store.User u = poster(r);
		if (u == null) {
			return obj("flag", false, "msg", "请先登录");
		}
		List<Integer> ids = new ArrayList<Integer>();
		for (String pair : list == null ? new String[0] : list.split(",")) {
			if (pair.trim().isEmpty()) {
				continue;
			}
			Store.Channel c;
			try {
				c = store.channel(Integer.parseInt(pair.split(":")[0].trim()));
			} catch (NumberFormatException e) {
				c = null;
			}
			if (c == null) {
				return obj("flag", false, "msg", "频道不存在:" + pair);
			}
			if (!ids.contains(c.id)) {
				ids.add(c.id);
			}
		}
		if (ids.isEmpty()) {
			return obj("flag", false, "msg", "请至少订阅一个频道");
		}
		store.channelChoice.put(u.userid, ids);
		return obj("flag", true, "msg", "保存成功");
	}

	// ---- 频道树 ----

	private boolean hasChildren(int id) {
		for (NavEntry e : tree) {
			if (e.pid == id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * io.model.Chanel; a node with children links to its sub-navigation, a leaf to its news list, or
	 * (module 1 video, 3 pictures) to its media list.
	 */
	private Map<String, Object> chanel(int id, int pid, String name, int module, String pic, boolean select) {
		boolean children = hasChildren(id);
		String url = children ? NewsServer.BASE + "portal/subNavigation.do?pid=" + id
				: MediaEndpoints.isMedia(module) ? MediaEndpoints.listUrl(id) : NewsServer.BASE + "portal/navigation/list.do?id=" + id;
		return obj("id", id, "pid", pid, "name", name, "url", url, "module", module, "select", select,
				"pic", Endpoints.pic(pic), "isHaveChild", children, "icon", Endpoints.pic(pic));
	}

	private Map<String, Object> chanel(Store.Channel c, boolean select) {
		return chanel(c.id, c.pid, c.name, c.module, c.pic, select);
	}

	/** portal/indexNavigation.do → io.model.Navigation: the channels and the tree below them, flat */
	private Object navigation(Request r) {
		seen(r);
		List<Object> nav = new ArrayList<Object>();
		for (Store.Channel c : store.channels) {
			nav.add(chanel(c, false));
		}
		for (NavEntry e : tree) {
			nav.add(chanel(e.id, e.pid, e.name, e.module, null, false));
		}
		return obj("flag", true, "nav", nav);
	}

	/** portal/subNavigation.do?pid=N → io.model.Navigation: N's children */
	private Object subNavigation(Request r) {
		int pid = r.intParam(Integer.MIN_VALUE, "pid");
		List<Object> nav = new ArrayList<Object>();
		for (NavEntry e : tree) {
			if (e.pid == pid) {
				nav.add(chanel(e.id, e.pid, e.name, e.module, null, false));
			}
		}
		if (nav.isEmpty()) {
			return Reply.json(404, obj("flag", false, "msg", "栏目不存在"));
		}
		return obj("flag", true, "nav", nav);
	}

	/** portal/navigation/list.do?id=N → io.model.News: a tree entry's articles, or a channel's */
	private Object navigationList(Request r) {
		int id = r.intParam(-1, "id");
		List<Store.Article> list = new ArrayList<Store.Article>();
		String name = null;
		for (NavEntry e : tree) {
			if (e.id == id) {
				name = e.name;
				for (int a : e.articles) {
					if (store.article(a) != null) {
						list.add(store.article(a));
					}
				}
			}
		}
		Store.Channel c = store.channel(id);
		if (name == null && c != null) {
			name = c.name;
			list = store.articlesOf(id);
		}
		if (name == null) {
			return Reply.json(404, obj("flag", false, "msg", "栏目不存在"));
		}
		return news(name, list, 1, null);
	}

	// ---- 搜索 ----

	/**
	 * app/search.do?searchkey&beginTime&endTime&moduleid[&page] → io.model.News (page 1) or
	 * io.model.MoreNews: the articles whose title or body holds the key, published from the begin
	 * day to the end day (both in epoch ms, the end day included), newest first.
	 */
	private Object search(Request r) {
		if (r.intParam(0, "moduleid") != 0) {
			return obj("flag", false, "msg", "该栏目不支持搜索");
		}
		String key = r.param("searchkey");
		long begin = Long.parseLong(r.params.getOrDefault("beginTime", "0"));
		long end = Long.parseLong(r.params.getOrDefault("endTime", "0"));
		List<Store.Article> found = new ArrayList<Store.Article>();
		for (Store.Article a : store.articles) {
			boolean text = key == null || contains(a.title, key) || contains(a.body, key);
			boolean time = (begin == 0 || a.millis >= begin) && (end == 0 || a.millis < end + Endpoints.DAY);
			if (text && time) {
				found.add(a);
			}
		}
		if (found.isEmpty()) {
			return obj("flag", false, "msg", "没有找到" + (key == null ? "" : "与“" + key + "”") + "相关的新闻");
		}
		String url = NewsServer.BASE + "app/search.do?tstag=t&moduleid=0"
				+ (key == null ? "" : "&searchkey=" + java.net.URLEncoder.encode(key, StandardCharsets.UTF_8))
				+ (begin == 0 ? "" : "&beginTime=" + begin) + (end == 0 ? "" : "&endTime=" + end);
		return news("搜索结果", found, Math.max(1, r.intParam(1, "page")), url);
	}

	private static boolean contains(String text, String key) {
		return text != null && text.toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT));
	}

	/** io.model.News for page 1, io.model.MoreNews for later pages; more pages follow moreUrl&page=P. */
	private Object news(String module, List<Store.Article> all, int page, String moreUrl) {
		int size = Endpoints.NEWS_PAGE;
		List<Object> pros = new ArrayList<Object>();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
			Store.Article a = all.get(i);
			pros.add(obj("title", a.title, "pic", Endpoints.pic(a.pic), "url", Endpoints.articleUrl(a),
					"time", a.millis, "source", a.source, "clickCount", store.clickCount(a),
					"commentCount", store.commentCount(a.id)));
		}
		int left = all.size() - page * size;
		Map<String, Object> more = left > 0 && moreUrl != null
				? obj("flag", true, "url", moreUrl + "&page=" + (page + 1), "msg", "还有" + left + "条新闻")
				: obj("flag", false, "msg", "没有更多新闻了");
		if (page > 1) {
			return obj("flag", true, "programs", pros, "more", more);
		}
		Map<String, Object> show = obj("time", true, "source", true, "clickCount", true, "comments", true);
		return obj("flag", true, "programs", obj("module", module, "titlepicswitch", false, "pros", pros, "show", show),
				"more", more);
	}

	// ---- 皮肤 ----

	/** app/skinInit.do → io.model.Skins; each skin's url serves its package from data/skin */
	private Object skinList(Request r) {
		List<Object> out = new ArrayList<Object>();
		for (Skin s : skins) {
			out.add(obj("id", s.id, "filename", s.filename, "skinname", s.skinname, "url", NewsServer.BASE + "skin/" + s.file));
		}
		return obj("flag", true, "msg", "", "skins", out);
	}

	private Object skinFile(Request r) throws IOException {
		String name = r.path.substring("skin/".length());
		File f = store.dataFile("skin", name);
		return f == null ? null : new Reply(200, Endpoints.contentType(name), Store.readAll(f));
	}

	// ---- 个人资料 ----

	/** app/userDataInit.do → io.model.PersonInfo; every field a string, "" when unset */
	private Object personInfo(Request r) {
		Store.User u = seen(r);
		if (u == null) {
			return obj("flag", false, "msg", "请先登录");
		}
		Map<String, Object> saved = personData.getOrDefault(u.userid, new HashMap<String, Object>());
		Map<String, Object> data = obj("user", u.username);
		for (String f : FIELDS) {
			data.put(f, saved.getOrDefault(f, ""));
		}
		return obj("flag", true, "msg", "", "userdata", data);
	}

	/** app/updUserData.do (userdata = JSON of the fields and area{firstArea…}) → {flag, msg} */
	private Object updatePersonInfo(Request r) {
		Store.User u = poster(r);
		if (u == null) {
			return obj("flag", false, "msg", "请先登录");
		}
		JsonObject json;
		try {
			json = JsonParser.parseString(String.valueOf(r.param("userdata"))).getAsJsonObject();
		} catch (RuntimeException e) {
			return obj("flag", false, "msg", "资料格式错误");
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		for (String f : FIELDS) {
			JsonElement v = json.get(f);
			data.put(f, v == null || v.isJsonNull() ? "" : v.getAsString());
		}
		if (json.has("area") && json.get("area").isJsonObject()) {
			Map<String, String> area = new LinkedHashMap<String, String>();
			for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("area").entrySet()) {
				if (area(e.getValue().getAsString()) == null) {
					return obj("flag", false, "msg", "地区不存在");
				}
				area.put(e.getKey(), e.getValue().getAsString());
			}
			data.put("area", area);
		}
		personData.put(u.userid, data);
		return obj("flag", true, "msg", "保存成功");
	}

	private AreaEntry area(String id) {
		for (AreaEntry a : areas) {
			if (a.id.equals(id)) {
				return a;
			}
		}
		return null;
	}

	/** app/areaInit.do?pid=P → io.model.Area: P's sub-areas (pid 0: the provinces); level counts from 1 */
	private Object areaList(Request r) {
		String pid = r.params.getOrDefault("pid", "0");
		int level = 1;
		for (AreaEntry a = area(pid); a != null; a = area(a.pid)) {
			level++;
		}
		if (!"0".equals(pid) && area(pid) == null) {
			return obj("flag", false, "msg", "地区不存在");
		}
		List<Object> out = new ArrayList<Object>();
		for (AreaEntry a : areas) {
			if (a.pid.equals(pid)) {
				out.add(obj("id", a.id, "name", a.name, "level", String.valueOf(level)));
			}
		}
		return obj("flag", true, "msg", "", "area", out);
	}

	// ---- 广告 ----

	/** portal/advert/content.do?id=N → io.model.AdvertContent */
	private Object advert(Request r) {
		int id = r.intParam(-1, "id");
		for (Advert a : adverts) {
			if (a.id == id) {
				return obj("flag", true, "type", a.type, "data", a.data, "title", a.title);
			}
		}
		return Reply.json(404, obj("flag", false, "msg", "广告不存在"));
	}
}
