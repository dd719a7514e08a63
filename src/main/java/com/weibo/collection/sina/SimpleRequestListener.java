/*
 * Request listener that only logs each outcome. The anonymous uid listener in SinaWeiboControler
 * extends it and calls super before forwarding each result.
 */
package com.weibo.collection.sina;

import android.util.Log;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

public class SimpleRequestListener implements RequestListener {

	private static final String TAG = SimpleRequestListener.class
			.getSimpleName();

	@Override
	public void onComplete(String response) {
		Log.i(TAG, "request complete : " + response);
	}

	@Override
	public void onError(WeiboException e) {
		Log.e(TAG, "request onError : " + e);
	}

	@Override
	public void onIOException(IOException e) {
		Log.e(TAG, "request onIOException : " + e);
	}

}
