// 新闻服务器替身 — the news server stand-in: the paths of push, offline download and crash report (P1–P4).
package newsserver;

class PushEndpoints {

	static void register(NewsServer server, Store store) {
	}
}
