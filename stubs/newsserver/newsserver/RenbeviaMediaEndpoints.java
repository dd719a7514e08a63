// 新闻服务器替身 — the news server stand-in: the paths of the other version's weather, picture set and push screens.
package newsserver;

import static newsserver.Endpoints.obj;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RenbeviaMediaEndpoints {

	/** One city of weather.json: its weather.com-style ids, names and today's weather. */
	static class City {
		int cid;
		int pid;
		String name;
		String pyName;
		String pyShort;
		String temp1;
		String weather1;
	}

	/** One picture set of imagesets.json: its pictures with their descriptions. */
	static class ImageSet {
		int id;
		String title;
		List<Map<String, String>> images;
	}

	/** Push status reports received since the server started: {id, status} in order. */
	private static final List<int[]> pushStatus = Collections.synchronizedList(new ArrayList<int[]>());

	static void register(NewsServer server, Store store) {
		pushStatus.clear();
		List<City> cities = read(store, "weather.json", new TypeToken<List<City>>() {}.getType());
		List<ImageSet> sets = read(store, "imagesets.json", new TypeToken<List<ImageSet>>() {}.getType());
		server.on("wap/image/detail.do", r -> imageSet(sets, r));
		server.on("wap/weather/citys.do", r -> cityList(cities));
		server.on("wap/weather/info.do", r -> weather(cities, r));
		server.on("wap/push/status.do", r -> pushStatus(r));
	}

	private static <T> T read(Store store, String name, Type type) {
		try {
			return NewsServer.GSON.fromJson(
					new String(Files.readAllBytes(new File(store.dir, name).toPath()), StandardCharsets.UTF_8), type);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** wap/image/detail.do?id=N → ImageDetailList {title, list: [{pic, desc}]}; unknown → 404. */
	private static Object imageSet(List<ImageSet> sets, NewsServer.Request r) {
		int id = r.intParam(-1, "id");
		for (ImageSet set : sets) {
			if (set.id == id) {
				return obj("title", set.title, "list", set.images);
			}
		}
		return NewsServer.Reply.json(404, obj("flag", false, "msg", "没有这个图集"));
	}

	/** The push status reports the app sent, each as {id, status}. */
	public static List<int[]> pushStatus() {
		return new ArrayList<int[]>(pushStatus);
	}

	/** wap/weather/citys.do → [WeatherCitySelectDBField]: each city with the url of its weather. */
	private static Object cityList(List<City> cities) {
		List<Object> list = new ArrayList<Object>();
		for (City c : cities) {
			list.add(obj("name", c.name, "pyName", c.pyName, "pyShort", c.pyShort, "pid", c.pid, "cid", c.cid,
					"url", "weather/info.do?cid=" + c.cid));
		}
		return list;
	}

	/** wap/weather/info.do?cid=N or ?city=名称 → Weather {weatherinfo: {city, cityid, temp1, weather1}}; unknown → 404. */
	private static Object weather(List<City> cities, NewsServer.Request r) {
		int cid = r.intParam(-1, "cid");
		String name = r.param("city");
		for (City c : cities) {
			if (c.cid == cid || c.name.equals(name)) {
				return obj("weatherinfo", obj("city", c.name, "cityid", String.valueOf(c.cid), "temp1", c.temp1, "weather1", c.weather1));
			}
		}
		return NewsServer.Reply.json(404, obj("flag", false, "msg", "没有这个城市"));
	}

	/** wap/push/status.do?id=N&amp;status=S: stores the report (2 received, 3 shown/opened). */
	private static Object pushStatus(NewsServer.Request r) {
		int id = r.intParam(-1, "id");
		int status = r.intParam(-1, "status");
		if (id < 0 || status < 0) {
			return NewsServer.Reply.json(400, obj("flag", false, "msg", "参数不全"));
		}
		pushStatus.add(new int[] { id, status });
		return obj("flag", true);
	}
}
