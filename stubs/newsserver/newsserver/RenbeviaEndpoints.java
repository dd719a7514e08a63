// 新闻服务器替身 — the news server stand-in: the paths of the other version's screens.
package newsserver;

import newsserver.NewsServer.Reply;
import newsserver.NewsServer.Request;

class RenbeviaEndpoints {

	static void register(NewsServer server, Store store) {
		server.on("wap/news/content.do", r -> newsBody(store, r));
	}

	/**
	 * AppConfig.baseUrl + basePath + an item's url "news/content.do?contentid=N" (UrlUtils.toDataUrl)
	 * → NewsBodyNormal {flag, content{id, title, time, source, comments, type, module, data}}.
	 */
	private static Object newsBody(Store store, Request r) {
		Store.Article a = store.article(r.intParam(-1, "contentid", "id"));
		if (a == null) {
			return Reply.json(404, Endpoints.obj("flag", false));
		}
		store.click(a);
		return Endpoints.obj("flag", true, "content", Endpoints.obj("id", a.id, "clickCount", store.clickCount(a),
				"title", a.title, "type", a.type, "module", a.module, "comments", store.commentCount(a.id),
				"channelid", a.channel, "source", a.source, "time", Store.formatTime(a.millis),
				"pic", Endpoints.pic(a.pic), "data", a.body));
	}

}
