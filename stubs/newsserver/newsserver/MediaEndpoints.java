// 新闻服务器替身 — the news server stand-in: the paths of the picture and video screens (M1–M5).
package newsserver;

class MediaEndpoints {

	static void register(NewsServer server, Store store) {
	}
}
