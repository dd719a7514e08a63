// Stand-in for the Sina Weibo Android SDK's com.weibo.sdk.android.api.AccountAPI: no network, a small JSON answer.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class AccountAPI {

	public AccountAPI(Oauth2AccessToken accessToken) {
	}

	public void getUid(RequestListener listener) {
		// Always uid 1, whatever the token.
		listener.onComplete("{\"uid\":1}");
	}
}
