// Stand-in for the Sina Weibo Android SDK's com.weibo.sdk.android.api.StatusesAPI: no network, a small JSON success answer.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI {

	public StatusesAPI(Oauth2AccessToken accessToken) {
	}

	/** Posts a status; lat and lon are the optional position. */
	public void update(String content, String lat, String lon, RequestListener listener) {
		listener.onComplete("{\"id\":1}");
	}
}
