// 新闻服务器替身 — the news server stand-in: the paths of the more menu, account, tip-off upload, downloads and push settings.
package newsserver;

import static newsserver.Endpoints.obj;

import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import newsserver.NewsServer.Reply;
import newsserver.NewsServer.Request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Clearing a user's navigation, the push switch and the channels pushes come from, tip-off
 * pictures (stored and served back) and tip-offs, and the update answer. What requests store is
 * kept here, one instance per server; tests read it through {@link #of(NewsServer)}.
 * (app/userfeedback.do is in {@link Endpoints}.)
 */
public class MoreEndpoints {

	/** The largest tip-off picture taken, in bytes. */
	public static final int MAX_PICTURE = 512 * 1024;

	private static final Map<NewsServer, MoreEndpoints> BY_SERVER = new WeakHashMap<NewsServer, MoreEndpoints>();

	private final Store store;
	private final Map<String, byte[]> pictures = new LinkedHashMap<String, byte[]>();
	private final List<Map<String, Object>> tipOffs = new ArrayList<Map<String, Object>>();
	/** The channel ids pushes come from; null until first saved, which means every channel. */
	private Set<Integer> pushChannels;
	private boolean pushOn = true;

	private MoreEndpoints(Store store) {
		this.store = store;
	}

	static void register(NewsServer server, Store store) {
		MoreEndpoints m = new MoreEndpoints(store);
		synchronized (BY_SERVER) {
			BY_SERVER.put(server, m);
		}
		server.on("app/user/clear.do", m::clear);
		server.on("portal/clear.do", m::clear);
		server.on("app/androidbcaccept.do", m::pushSwitch);
		server.on("app/blUpload.do", m::upload);
		server.under("upload/", r -> m.served(r.path.substring("upload/".length())));
		server.on("app/bl.do", m::tipOff);
		server.on("app/indexupdate.do", m::update);
		server.on("api/nioConfigInit.do", m::pushChannelList);
		server.on("api/updNioConfig.do", m::savePushChannels);
	}

	public static MoreEndpoints of(NewsServer server) {
		synchronized (BY_SERVER) {
			return BY_SERVER.get(server);
		}
	}

	// ---- what the requests stored, for tests ----

	/** Every tip-off received: name, title, content, files (a list of url, intro). */
	public synchronized List<Map<String, Object>> tipOffs() {
		return new ArrayList<Map<String, Object>>(tipOffs);
	}

	/** The bytes of a stored tip-off picture by its URL, or null. */
	public synchronized byte[] picture(String url) {
		String name = url.substring(url.lastIndexOf('/') + 1);
		return pictures.get(name);
	}

	/** The channel ids pushes come from, or null when never saved (every channel). */
	public synchronized Set<Integer> pushChannels() {
		return pushChannels == null ? null : new LinkedHashSet<Integer>(pushChannels);
	}

	public synchronized boolean pushOn() {
		return pushOn;
	}

	// ---- clear the user's own navigation ----

	/** app//user/clear.do?userid=N and portal/clear.do (the session's user): the user's home tiles go back to the default. */
	private synchronized Object clear(Request r) {
		Store.User u = store.user(r.intParam(-1, "userid"));
		u = u != null ? u : store.session;
		if (u == null) {
			return obj("flag", false, "msg", "用户不存在");
		}
		store.channelChoice.remove(u.userid);
		return obj("flag", true, "msg", "已恢复默认导航");
	}

	// ---- push ----

	/** app/androidbcaccept.do (sw: 1 on, 2 off) → {flag, msg} */
	private synchronized Object pushSwitch(Request r) {
		int sw = r.intParam(0, "sw");
		if (sw != 1 && sw != 2) {
			return obj("flag", false, "msg", "参数错误");
		}
		pushOn = sw == 1;
		return obj("flag", true, "msg", pushOn ? "消息推送已开启" : "消息推送已关闭");
	}

	/** api/nioConfigInit.do → io.model.Navigation: every channel, select = pushes come from it. */
	private synchronized Object pushChannelList(Request r) {
		List<Object> nav = new ArrayList<Object>();
		for (Store.Channel c : store.channels) {
			boolean children = false;
			for (Store.Channel o : store.channels) {
				children |= o.pid == c.id;
			}
			nav.add(obj("id", c.id, "pid", c.pid, "name", c.name, "url", Endpoints.listUrl(c),
					"module", c.module, "select", pushChannels == null || pushChannels.contains(c.id),
					"pic", Endpoints.pic(c.pic), "icon", Endpoints.pic(c.pic), "isHaveChild", children));
		}
		return obj("flag", true, "nav", nav);
	}

	/** api/updNioConfig.do, Nav={"nav":"id:module,id:module"} → {flag, msg} */
	private synchronized Object savePushChannels(Request r) {
		Set<Integer> ids = new LinkedHashSet<Integer>();
		try {
			String list = JsonParser.parseString(r.param("Nav")).getAsJsonObject().get("nav").getAsString();
			for (String item : list.split(",")) {
				Store.Channel c = store.channel(Integer.parseInt(item.split(":")[0].trim()));
				if (c == null) {
					return obj("flag", false, "msg", "频道不存在:" + item);
				}
				ids.add(c.id);
			}
		} catch (RuntimeException e) {
			return obj("flag", false, "msg", "参数错误");
		}
		pushChannels = ids;
		return obj("flag", true, "msg", "保存成功");
	}

	// ---- tip-offs ----

	/** app/blUpload.do, the picture's bytes as the body → {flag, url} or {flag:false, msg}. */
	private synchronized Object upload(Request r) {
		byte[] b = r.body;
		String ext = b.length < 4 ? null
				: (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 ? ".jpg"
				: (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G' ? ".png"
				: b[0] == 'G' && b[1] == 'I' && b[2] == 'F' ? ".gif" : null;
		if (b.length == 0) {
			return obj("flag", false, "msg", "没有收到图片");
		}
		if (ext == null) {
			return obj("flag", false, "msg", "只能上传JPEG、PNG或GIF图片");
		}
		if (b.length > MAX_PICTURE) {
			return obj("flag", false, "msg", "图片不能超过" + MAX_PICTURE / 1024 + "K");
		}
		String name = "bl" + (pictures.size() + 1) + ext;
		pictures.put(name, b);
		return obj("flag", true, "url", NewsServer.BASE + "upload/" + name);
	}

	private synchronized Object served(String name) {
		byte[] b = pictures.get(name);
		return b == null ? null : new Reply(200, Endpoints.contentType(name), b);
	}

	/** app/bl.do, baoliao={name, title, content, files:[{url, intro}]} → {flag, msg} */
	@SuppressWarnings("unchecked")
	private synchronized Object tipOff(Request r) {
		Map<String, Object> t;
		try {
			t = NewsServer.GSON.fromJson(r.param("baoliao"), Map.class);
		} catch (JsonSyntaxException e) {
			t = null;
		}
		if (t == null) {
			return obj("flag", false, "msg", "报料内容有误");
		}
		for (String field : new String[] {"name", "title", "content"}) {
			if (!(t.get(field) instanceof String) || ((String) t.get(field)).trim().isEmpty()) {
				return obj("flag", false, "msg", "昵称、标题和内容都不能为空");
			}
		}
		List<Object> files = t.get("files") instanceof List ? (List<Object>) t.get("files") : new ArrayList<Object>();
		for (Object f : files) {
			Object url = f instanceof Map ? ((Map<String, Object>) f).get("url") : null;
			if (!(url instanceof String) || picture((String) url) == null) {
				return obj("flag", false, "msg", "图片不存在:" + url);
			}
		}
		t.put("files", files);
		tipOffs.add(t);
		return obj("flag", true, "msg", "报料成功,感谢您的参与");
	}

	// ---- update ----

	/** app/indexupdate.do (versionCode) → IndexPage.Update: flag when version.json's is newer. */
	private Object update(Request r) {
		int have = r.intParam(Integer.MAX_VALUE, "versionCode", "versioncode");
		return obj("flag", have < store.version.code, "url", Endpoints.fileUrl(store.version.file));
	}
}
