// 新闻服务器替身 — the news server stand-in: the paths of the other version's screens.
package newsserver;

import newsserver.NewsServer.Request;

class RenbeviaEndpoints {

	static void register(NewsServer server, Store store) {
	}

}
