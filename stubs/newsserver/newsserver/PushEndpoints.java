// 新闻服务器替身 — the news server stand-in: the paths of offline download and crash report.
package newsserver;

import static newsserver.Endpoints.obj;
import static newsserver.Endpoints.pic;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PushEndpoints {

	/** Crash logs received since the server started, in order, each as the text uploaded. */
	private static final List<String> crashLogs = Collections.synchronizedList(new ArrayList<String>());

	static void register(NewsServer server, Store store) {
		crashLogs.clear();
		server.on("app/common/submiterror.do", r -> submitError(r));
		server.on("portal/news/programs.do", r -> programs(store, r));
	}

	/** The crash logs DebugHelper uploaded to the running server. */
	public static List<String> crashLogs() {
		return new ArrayList<String>(crashLogs);
	}

	/** app/common/submiterror.do: the body is the log file (binary/octet-stream); it is stored. → JsonResult */
	private static Object submitError(NewsServer.Request r) {
		if (r.body == null || r.body.length == 0) {
			return obj("flag", false, "msg", "日志为空");
		}
		crashLogs.add(new String(r.body, StandardCharsets.UTF_8));
		return obj("flag", true, "msg", "日志已收到");
	}

	/**
	 * portal/news/programs.do?channel=N → io.model.News (Module&lt;Pros&gt;): the channel's first page
	 * in the older list shape the offline download (OfflineService, fetcherModuleByNav) reads.
	 */
	private static Object programs(Store store, NewsServer.Request r) {
		Store.Channel c = store.channel(r.intParam(-1, "channel", "channelid", "id"));
		if (c == null) {
			return NewsServer.Reply.json(404, obj("flag", false, "msg", "频道不存在"));
		}
		List<Object> pics = new ArrayList<Object>();
		List<Object> pros = new ArrayList<Object>();
		for (Store.Article a : store.articlesOf(c.id)) {
			String url = Endpoints.articleUrl(a);
			if (a.hot) {
				pics.add(obj("type", String.valueOf(a.type), "title", a.title, "pic", pic(a.pic), "url", url, "time", a.millis));
			}
			if (pros.size() < Endpoints.NEWS_PAGE) {
				pros.add(obj("title", a.title, "pic", pic(a.pic), "url", url, "time", a.millis, "suptype", String.valueOf(a.type),
						"source", a.source, "clickCount", store.clickCount(a), "commentCount", store.commentCount(a.id)));
			}
		}
		Map<String, Object> show = obj("time", true, "source", true, "clickCount", true, "comments", true);
		return obj("flag", true, "pics", pics, "programs", obj("module", String.valueOf(c.module), "titlepicswitch", false,
				"pros", pros, "show", show));
	}
}
