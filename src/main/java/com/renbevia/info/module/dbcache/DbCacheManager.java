/*
 * Saves a favourite into the shared collection database. The item's address becomes both the id
 * and, through UrlUtils, the stored url; its type is mapped to a collection type, and its title is
 * read from the item's JSON.
 */
package com.renbevia.info.module.dbcache;

import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.db.helper.CollectDBHelper;
import com.elvedex.ycwb.io.model.Collect;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renbevia.info.utils.UrlUtils;

import java.sql.SQLException;

/**
 * 收藏:存入程序的收藏库(收藏夹界面读取的同一张表)
 */
public class DbCacheManager {

	/**
	 * 保存一条收藏(已有同一标题的收藏时不再保存);data 为条目的 JSON(取其中的 title),type 为 CollectionDBField.NORMAL / IMAGE / VIDEO
	 */
	public static void save(String url, String data, int type) throws SQLException {
		Collect collect = new Collect();
		collect.id = url;
		// 条目读取时的地址(资讯版服务器根地址与路径前缀)
		collect.url = UrlUtils.getCacheKey(url);
		collect.time = System.currentTimeMillis();
		// For example, VIDEO maps to TYPE_VIDEO and IMAGE to TYPE_IMAGE; any other value, NORMAL
		// included, maps to TYPE_NEWS.
		collect.type = CollectionDBField.VIDEO == type ? Collect.TYPE_VIDEO
				: CollectionDBField.IMAGE == type ? Collect.TYPE_IMAGE : Collect.TYPE_NEWS;
		// Throws if data is not a JSON object. If the object has no title field, the url is used
		// as the title.
		JsonObject json = JsonParser.parseString(data).getAsJsonObject();
		collect.title = json.has("title") ? json.get("title").getAsString() : url;
		// 已收藏(同一标题)时不再插入
		CollectDBHelper helper = CollectDBHelper.instance(MaxTApplication.getInstance());
		// Nothing is inserted when isExist reports the record; an exception is thrown only when
		// insert returns false.
		if (!helper.isExist(collect) && !helper.insert(collect)) {
			throw new SQLException("insert failed: " + url);
		}
	}
}
