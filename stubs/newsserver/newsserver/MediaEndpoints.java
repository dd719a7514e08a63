// 新闻服务器替身 — the news server stand-in: the paths of the picture and video screens.
package newsserver;

import static newsserver.Endpoints.obj;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import newsserver.NewsServer.Reply;
import newsserver.NewsServer.Request;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Picture sets and videos from media.json, their files from data/media/, and the play counts
 * the player reports. A media channel (module 1 video, 3 pictures in channels.json, or an entry of
 * the channel tree in navigation.json) has one list
 * URL whose answer carries both list shapes the app reads: {@code list} for the channel grid
 * (io.model.n.ModuleNew) and {@code programs} for the list screens (io.model.Images / Videos).
 */
class MediaEndpoints {

	static final int PAGE = 4;

	/** One picture set (pics) or video: a single one (video: its definitions) or one in parts. */
	static class Item {
		int id;
		int channel;
		String title;
		String digest;
		String pic;
		String time;
		String source;
		int clickCount;
		List<Map<String, String>> pics;
		List<Map<String, String>> video;
		Map<String, List<Map<String, String>>> parts;
		transient long millis;
	}

	private final Store store;
	private final List<Item> items;
	/** 频道树(navigation.json)中的栏目,其中图片、视频栏目的列表也在这里 */
	private final List<Store.Channel> tree;
	/** 播放次数,按视频id */
	private final Map<Integer, Integer> plays = new HashMap<Integer, Integer>();

	private MediaEndpoints(Store store) throws IOException {
		this.store = store;
		byte[] bytes = Files.readAllBytes(new File(store.dir, "media.json").toPath());
		items = new Gson().fromJson(new String(bytes, StandardCharsets.UTF_8), new TypeToken<List<Item>>() {}.getType());
		bytes = Files.readAllBytes(new File(store.dir, "navigation.json").toPath());
		tree = new Gson().fromJson(new String(bytes, StandardCharsets.UTF_8), new TypeToken<List<Store.Channel>>() {}.getType());
		for (Item i : items) {
			i.millis = Store.parseTime(i.time);
		}
		// 按时间倒序
		items.sort((x, y) -> Long.compare(y.millis, x.millis));
	}

	static void register(NewsServer server, Store store) {
		MediaEndpoints m;
		try {
			m = new MediaEndpoints(store);
		} catch (IOException e) {
			throw new IllegalStateException("media.json: " + e, e);
		}
		server.on("portal/media/list.do", m::list);
		server.on("portal/media/more.do", m::more);
		server.on("portal/media/pictures.do", m::pictures);
		server.on("portal/media/video.do", m::mediaInfo);
		server.on("portal/media/parts.do", m::parts);
		server.on("ycwb/videoAddPlayTimes.do", m::addPlay);
		server.under("media/", r -> {
			File f = store.dataFile("media", r.path.substring("media/".length()));
			return f == null ? null : new Reply(200, Endpoints.contentType(f.getName()), Store.readAll(f));
		});
	}

	static boolean isMedia(int module) {
		return module == 1 || module == 3;
	}

	static String listUrl(int channel) {
		return NewsServer.BASE + "portal/media/list.do?channel=" + channel;
	}

	private static String file(String name) {
		return name == null ? null : NewsServer.BASE + "media/" + name;
	}

	private Item item(Request r) {
		int id = r.intParam(-1, "id", "videoid");
		for (Item i : items) {
			if (i.id == id) {
				return i;
			}
		}
		return null;
	}

	/** A media channel, or a media entry of the channel tree. */
	private Store.Channel channel(Request r) {
		int id = r.intParam(-1, "channel", "channelid", "id");
		Store.Channel c = store.channel(id);
		for (Store.Channel e : tree) {
			if (c == null && e.id == id) {
				c = e;
			}
		}
		return c != null && isMedia(c.module) ? c : null;
	}

	private List<Item> itemsOf(Store.Channel c) {
		List<Item> out = new ArrayList<Item>();
		for (Item i : items) {
			if (i.channel == c.id) {
				out.add(i);
			}
		}
		return out;
	}

	// ---- lists: first page and more ----

	/** portal/media/list.do?channel=N → ModuleNew {flag, pics, list, more} and Images/Videos {flag, pics, programs, more, msg} */
	private Object list(Request r) {
		Store.Channel c = channel(r);
		if (c == null) {
			return Reply.json(404, obj("flag", false, "msg", "频道不存在", "pics", new ArrayList<Object>(),
					"list", new ArrayList<Object>(), "more", obj("flag", false)));
		}
		List<Item> all = itemsOf(c);
		Map<String, Object> out = page(c, all, 1);
		out.put("pics", new ArrayList<Object>());
		out.put("programs", obj("module", c.name, "titlepicswitch", true, "subtitlepic", obj("flag", false),
				"pros", out.remove("programs"), "show", obj("time", true, "source", true, "clickCount", true, "comments", false)));
		out.put("msg", all.isEmpty() ? "暂无内容" : null);
		return out;
	}

	/** portal/media/more.do?channel=N&page=P → MoreNewsInfo {flag, list, more} and MoreModule {flag, programs, more} */
	private Object more(Request r) {
		Store.Channel c = channel(r);
		if (c == null) {
			return Reply.json(404, obj("flag", false, "list", new ArrayList<Object>(), "more", obj("flag", false, "msg", "频道不存在")));
		}
		return page(c, itemsOf(c), Math.max(1, r.intParam(2, "page", "pageid")));
	}

	private Map<String, Object> page(Store.Channel c, List<Item> all, int page) {
		List<Object> list = new ArrayList<Object>();
		List<Object> pros = new ArrayList<Object>();
		for (int i = (page - 1) * PAGE; i < Math.min(all.size(), page * PAGE); i++) {
			list.add(newsInfo(c, all.get(i)));
			pros.add(pros(all.get(i)));
		}
		int left = all.size() - page * PAGE;
		Map<String, Object> more = left > 0
				? obj("flag", true, "url", NewsServer.BASE + "portal/media/more.do?channel=" + c.id + "&page=" + (page + 1),
						"msg", "还有" + left + "条")
				: obj("flag", false, "msg", "没有更多了");
		return obj("flag", !list.isEmpty(), "list", list, "programs", pros, "more", more);
	}

	/** Where a tap on the item leads: the set's pictures, a video's media info, or a multi-part video's parts. */
	private static String url(Item i, boolean grid) {
		String path = i.pics != null ? "pictures.do" : i.parts != null && !grid ? "parts.do" : "video.do";
		return NewsServer.BASE + "portal/media/" + path + "?id=" + i.id;
	}

	private int clickCount(Item i) {
		Integer n = plays.get(i.id);
		return i.clickCount + (n == null ? 0 : n);
	}

	/** io.model.n.NewsInfo (module "3" pictures, "1" video) */
	private Map<String, Object> newsInfo(Store.Channel c, Item i) {
		return obj("module", String.valueOf(c.module), "title", i.title, "channelName", c.name, "pic", file(i.pic),
				"url", url(i, true), "time", i.millis, "source", i.source, "clickCount", clickCount(i), "type", 0,
				"comments", 0);
	}

	/** io.model.Pros, for videos VideoProsBase.SingleVideoPros: videoId, type 0 with its definitions or 1 in parts */
	private Map<String, Object> pros(Item i) {
		Map<String, Object> p = obj("title", i.title, "pic", file(i.pic), "url", url(i, false), "time", i.millis,
				"source", i.source, "clickCount", clickCount(i), "commentCount", 0);
		if (i.pics == null) {
			p.put("videoId", String.valueOf(i.id));
			p.put("type", i.parts != null ? 1 : 0);
			p.put("video", i.video == null ? null : files(i.video));
		}
		return p;
	}

	private static List<Object> files(List<Map<String, String>> videos) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, String> v : videos) {
			out.add(obj("videoname", v.get("videoname"), "videourl", file(v.get("videourl")), "videodes", v.get("videodes")));
		}
		return out;
	}

	// ---- one set, one video ----

	/** portal/media/pictures.do?id=N → io.model.PrettyImage */
	private Object pictures(Request r) {
		Item i = item(r);
		if (i == null || i.pics == null) {
			return Reply.json(404, obj("flag", false));
		}
		List<Object> pics = new ArrayList<Object>();
		for (Map<String, String> p : i.pics) {
			pics.add(obj("pic", file(p.get("pic")), "data", p.get("data")));
		}
		return obj("flag", true, "title", i.title, "time", Store.formatTime(i.millis), "digest", i.digest, "pics", pics);
	}

	/** portal/media/video.do?id=N → io.model.n.MediaInfo: a single video's definitions, or the parts in the best definition */
	private Object mediaInfo(Request r) {
		Item i = item(r);
		if (i == null || i.pics != null) {
			return Reply.json(404, obj("flag", false));
		}
		List<Map<String, String>> video = i.video;
		for (String d : new String[] {"HD", "TD", "SD"}) {
			if (video == null && i.parts != null && i.parts.get(d) != null && !i.parts.get(d).isEmpty()) {
				video = i.parts.get(d);
			}
		}
		return obj("flag", true, "content", obj("title", i.title, "video", files(video)));
	}

	/** portal/media/parts.do?id=N → VideoProsBase.MultiVideoPros {flag, title, videoId, video{HD, TD, SD}} */
	private Object parts(Request r) {
		Item i = item(r);
		if (i == null || i.parts == null) {
			return Reply.json(404, obj("flag", false));
		}
		Map<String, Object> video = obj();
		for (Map.Entry<String, List<Map<String, String>>> e : i.parts.entrySet()) {
			video.put(e.getKey(), files(e.getValue()));
		}
		return obj("flag", true, "title", i.title, "videoId", String.valueOf(i.id), "type", 1, "video", video);
	}

	/** ycwb/videoAddPlayTimes.do?videoid=N → {flag}; each counted play shows in the item's clickCount. */
	private Object addPlay(Request r) {
		Item i = item(r);
		if (i == null || i.pics != null) {
			return obj("flag", false, "msg", "视频不存在");
		}
		plays.merge(i.id, 1, Integer::sum);
		return obj("flag", true);
	}
}
