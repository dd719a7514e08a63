// 新闻服务器替身 — the news server stand-in: the paths of the more menu, feedback, account, tip-off upload, downloads and push settings (O1–O6).
package newsserver;

class MoreEndpoints {

	static void register(NewsServer server, Store store) {
	}
}
