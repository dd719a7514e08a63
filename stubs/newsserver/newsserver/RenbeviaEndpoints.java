// 新闻服务器替身 — the news server stand-in: the paths of the other version's screens (R1: the settings' update check).
package newsserver;

import newsserver.NewsServer.Reply;
import newsserver.NewsServer.Request;

class RenbeviaEndpoints {

	static void register(NewsServer server, Store store) {
		server.on("app/indexupdate.do", r -> update(store, r));
		server.on("wap/news/content.do", r -> newsBody(store, r));
		server.on("news/discuss/reply.do", r -> reply(store, r));
	}

	/** IndexPage.Update {flag, url}: flag when the phone's versionCode is below version.json's code. */
	private static Object update(Store store, Request r) {
		int have = r.intParam(Integer.MAX_VALUE, "versionCode", "versioncode", "vercode");
		return Endpoints.obj("flag", have < store.version.code, "url", Endpoints.fileUrl(store.version.file));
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

	/** The comment screen's post (contentid, content, userid, discussid for a reply) → {flag, msg}; stored. */
	private static Object reply(Store store, Request r) {
		Store.Article a = store.article(r.intParam(-1, "contentid"));
		String text = r.param("content");
		if (a == null || text == null || text.isEmpty()) {
			return Endpoints.obj("flag", false, "msg", a == null ? "新闻不存在" : "评论内容不能为空");
		}
		int userid = r.intParam(-1, "userid");
		Store.User u = store.user(userid);
		store.addComment(a.id, r.intParam(0, "discussid"), userid, u != null ? u.username : "网友", text);
		return Endpoints.obj("flag", true, "msg", "评论成功");
	}
}
