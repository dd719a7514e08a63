// Stand-in for the Sina Weibo Android SDK's com.weibo.sdk.android.api.UsersAPI: no network, a small JSON answer.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class UsersAPI {

	public UsersAPI(Oauth2AccessToken accessToken) {
	}

	public void show(long uid, RequestListener listener) {
		// screen_name is built from the uid.
		listener.onComplete("{\"id\":" + uid + ",\"screen_name\":\"user" + uid + "\"}");
	}
}
