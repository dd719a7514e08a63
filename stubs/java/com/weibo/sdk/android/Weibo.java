// Stand-in for the Sina Weibo Android SDK's com.weibo.sdk.android.Weibo: only the members this app calls.
// authorize opens no page and uses no network: it completes at once with a token built from the app key.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;

public class Weibo {

	private final String mAppKey;

	private Weibo(String appKey) {
		mAppKey = appKey;
	}

	public static Weibo getInstance(String appKey, String redirectUrl) {
		// A new object each call; the SDK keeps one instance.
		return new Weibo(appKey);
	}

	public void authorize(Context context, WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", "token_" + mAppKey);
		values.putString("expires_in", "86400");
		listener.onComplete(values);
	}
}
