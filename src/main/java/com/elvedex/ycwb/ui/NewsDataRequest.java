/*
 * Fetches a URL with HttpFetcher.executeGet and parses the answer with Gson. Both a missing answer
 * and malformed JSON become a checked VSNetworkException.
 */
package com.elvedex.ycwb.ui;

import android.content.Context;

import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.net.HttpFetcher;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 请求新闻数据(JSON)并解析成 clazz
 */
public class NewsDataRequest {
	private static final String TAG = "NewsDataRequest";

	public static <T> T request(Context context, String url, JsonReqName name, Class<T> clazz) throws VSNetworkException {
		L.d(TAG, name + " => " + url);
		String json = HttpFetcher.executeGet(url);
		if (json == null) {
			throw new VSNetworkException("no answer: " + url);
		}
		try {
			return new Gson().fromJson(json, clazz);
		} catch (JsonSyntaxException e) {
			// Only JsonSyntaxException is wrapped. Other Gson runtime exceptions pass through
			// unchanged.
			throw new VSNetworkException("bad answer for " + name + ": " + e.getMessage());
		}
	}
}
