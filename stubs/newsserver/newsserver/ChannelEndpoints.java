// 新闻服务器替身 — the news server stand-in: the paths of channels, favourites, search, skins, person info and adverts (C1–C8).
package newsserver;

class ChannelEndpoints {

	static void register(NewsServer server, Store store) {
	}
}
