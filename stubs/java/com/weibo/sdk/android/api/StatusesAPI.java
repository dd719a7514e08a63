// Stand-in for the Sina Weibo Android SDK's com.weibo.sdk.android.api.StatusesAPI: no network, a small JSON success answer.
// It keeps the posted texts so a run can read them back (posted()).
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import java.util.ArrayList;
import java.util.List;

public class StatusesAPI {

	private static final List<String> sPosted = new ArrayList<String>();

	public StatusesAPI(Oauth2AccessToken accessToken) {
	}

	/** The texts posted so far, oldest first. */
	public static synchronized List<String> posted() {
		return new ArrayList<String>(sPosted);
	}

	/** Posts a status; lat and lon are the optional position. */
	public void update(String content, String lat, String lon, RequestListener listener) {
		int id;
		synchronized (StatusesAPI.class) {
			sPosted.add(content);
			id = sPosted.size();
		}
		// The id is the post count; lat and lon are ignored.
		listener.onComplete("{\"id\":" + id + "}");
	}
}
