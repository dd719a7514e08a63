// 新闻服务器替身 — the news server stand-in: the paths of the other version's screens (R1: the settings' update check).
package newsserver;

import newsserver.NewsServer.Request;

class RenbeviaEndpoints {

	static void register(NewsServer server, Store store) {
		server.on("app/indexupdate.do", r -> update(store, r));
	}

	/** IndexPage.Update {flag, url}: flag when the phone's versionCode is below version.json's code. */
	private static Object update(Store store, Request r) {
		int have = r.intParam(Integer.MAX_VALUE, "versionCode", "versioncode", "vercode");
		return Endpoints.obj("flag", have < store.version.code, "url", Endpoints.fileUrl(store.version.file));
	}
}
