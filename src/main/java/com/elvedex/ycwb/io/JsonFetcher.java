/*
 * Maps each endpoint to its model class. get and post send the request through HttpFetcher and
 * pass the body to parse, which converts it with one shared Gson. Every public method therefore
 * returns either the parsed object or null, never throws for bad JSON, and callers must check for
 * null. getOfflineObject reads the offline database instead of the network, and fetcherModuleByNav
 * picks which fetch to use from the channel's module type.
 */
package com.elvedex.ycwb.io;

import com.elvedex.ycwb.db.helper.OfflineDBHelper;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.io.model.AdvertContent;
import com.elvedex.ycwb.io.model.Images;
import com.elvedex.ycwb.io.model.IndexPage;
import com.elvedex.ycwb.io.model.Module;
import com.elvedex.ycwb.io.model.MoreImages;
import com.elvedex.ycwb.io.model.MoreNews;
import com.elvedex.ycwb.io.model.MoreVideos;
import com.elvedex.ycwb.io.model.Navigation;
import com.elvedex.ycwb.io.model.News;
import com.elvedex.ycwb.io.model.Offline;
import com.elvedex.ycwb.io.model.PersonInfo;
import com.elvedex.ycwb.io.model.PrettyImage;
import com.elvedex.ycwb.io.model.Skins;
import com.elvedex.ycwb.io.model.Videos;
import com.elvedex.ycwb.io.model.n.Chanel;
import com.elvedex.ycwb.io.model.n.CommentInfo;
import com.elvedex.ycwb.io.model.n.HomePage;
import com.elvedex.ycwb.io.model.n.HotsAndHomePage;
import com.elvedex.ycwb.io.model.n.JsonResult;
import com.elvedex.ycwb.io.model.n.LoginResult;
import com.elvedex.ycwb.io.model.n.MediaInfo;
import com.elvedex.ycwb.io.model.n.ModuleNew;
import com.elvedex.ycwb.io.model.n.MoreNewsInfo;
import com.elvedex.ycwb.io.model.n.NewsBody;
import com.elvedex.ycwb.net.HttpFetcher;
import com.elvedex.ycwb.utils.NavigationUtil;
import com.google.gson.Gson;

import java.util.Map;

/**
 * 从服务器获取JSON数据并解析成实体类,网络或解析出错时返回null
 */
public class JsonFetcher {

	private static final String TAG = "JsonFetcher";

	/** 首页数据(热点图片、导航、主题、更新) */
	public static final String INDEX_URL = "http://wap.news.example/app/index/in.do?tstag=t";
	/** 用户登录 */
	public static final String LOGIN_URL = "http://wap.news.example/app/user/login.do?tstag=t";

	/** 没有网络时为true */
	public static boolean isOfflined = false;

	/**
	 * One Gson instance is reused by every call.
	 */
	private static final Gson GSON = new Gson();

	/**
	 * A null body gives null. Any RuntimeException from Gson, such as malformed JSON, also gives
	 * null and is only logged as a warning.
	 */
	private static <T> T parse(String json, Class<T> clazz) {
		if (json == null) {
			return null;
		}
		try {
			return GSON.fromJson(json, clazz);
		} catch (RuntimeException e) {
			L.w(TAG, "parse " + clazz.getSimpleName() + " failed: " + e);
			return null;
		}
	}

	/**
	 * Whatever HttpFetcher.executeGet returns, including null, goes straight to parse.
	 */
	private static <T> T get(String url, Class<T> clazz) {
		return parse(HttpFetcher.executeGet(url), clazz);
	}

	/**
	 * Works like get, but sends params through executePost.
	 */
	private static <T> T post(String url, Map<String, String> params, Class<T> clazz) {
		return parse(HttpFetcher.executePost(url, params), clazz);
	}

	/** 离线数据库中保存的对象 */
	public static Object getOfflineObject(String url) {
		// Returns null when no row exists for url. Otherwise it returns whatever the stored
		// Offline record's getOfflineObject gives.
		Offline offline = OfflineDBHelper.getInstance().find(url);
		return offline == null ? null : offline.getOfflineObject();
	}

	public static LoginResult userLogin(Map<String, String> params) {
		// The login fields in params are posted to LOGIN_URL unchanged.
		return post(LOGIN_URL, params, LoginResult.class);
	}

	public static HotsAndHomePage prepareData(Map<String, String> params) {
		// Always posts to the fixed INDEX_URL, while fercherHomePage takes its url from the
		// caller.
		return post(INDEX_URL, params, HotsAndHomePage.class);
	}

	public static HomePage fercherHomePage(String url, Map<String, String> params) {
		return post(url, params, HomePage.class);
	}

	public static ModuleNew fetcherNewsItem(String url) {
		return get(url, ModuleNew.class);
	}

	public static MoreNewsInfo fetcherMoreNewsInfo(String url) {
		return get(url, MoreNewsInfo.class);
	}

	public static NewsBody fetcherNewsContent(String url) {
		return get(url, NewsBody.class);
	}

	public static CommentInfo fetcherCommentInfo(String url) {
		return get(url, CommentInfo.class);
	}

	public static MediaInfo fetcherMedia(String url) {
		return get(url, MediaInfo.class);
	}

	public static PrettyImage fetcherPrettyImage(String url) {
		return get(url, PrettyImage.class);
	}

	public static Navigation fetcherNavigation(String url, Map<String, String> params) {
		return post(url, params, Navigation.class);
	}

	/** 按栏目的模块类型获取栏目内容:视频、图片,其余按新闻 */
	public static Module<?> fetcherModuleByNav(com.elvedex.ycwb.io.model.Chanel nav) {
		// The video and image codes fetch Videos or Images. Any other value, including an unknown
		// code, is fetched as News from the same nav.url.
		switch (nav.module) {
		case NavigationUtil.Navigation.MODULE_VIDEO_CODE:
			return fetcherVideos(nav.url);
		case NavigationUtil.Navigation.MODULE_IMAGE_CODE:
			return fetcherImages(nav.url);
		default:
			return fetcherNews(nav.url);
		}
	}

	public static Navigation fetcherSubNavigation(String url) {
		// Parses into the same Navigation type as fetcherNavigation, but uses GET with no params.
		return get(url, Navigation.class);
	}

	public static Chanel fetcherChanels(String url, Map<String, String> params) {
		return post(url, params, Chanel.class);
	}

	public static News fetcherNews(String url) {
		return get(url, News.class);
	}

	public static MoreNews fetcherMoreNews(String url) {
		return get(url, MoreNews.class);
	}

	public static Images fetcherImages(String url) {
		return get(url, Images.class);
	}

	public static MoreImages fetcherMoreImages(String url) {
		return get(url, MoreImages.class);
	}

	public static Videos fetcherVideos(String url) {
		return get(url, Videos.class);
	}

	public static MoreVideos fetcherMoreVideos(String url) {
		return get(url, MoreVideos.class);
	}

	public static Skins fetcherSkins(String url, Map<String, String> params) {
		return post(url, params, Skins.class);
	}

	public static PersonInfo fetcherPersonInfo(String url, Map<String, String> params) {
		return post(url, params, PersonInfo.class);
	}

	public static AdvertContent fetcherAdvertContent(String url) {
		return get(url, AdvertContent.class);
	}

	public static IndexPage.Update fetcherUpdate(String url, Map<String, String> params) {
		// The body is parsed into the nested IndexPage.Update type.
		return post(url, params, IndexPage.Update.class);
	}

	public static JsonResult submitSuggest(String url, Map<String, String> params) {
		return post(url, params, JsonResult.class);
	}
}
