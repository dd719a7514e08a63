/*
 * Authorization listener that only logs completion, errors, cancellation and exceptions.
 * SinaWeiboAuthListener extends it and overrides only completion, so the other three outcomes end
 * here with a log and reach no caller.
 */
package com.weibo.collection.sina;

import android.os.Bundle;
import android.util.Log;

import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

public class SimpleWeiboAuthListener implements WeiboAuthListener {

	private static final String TAG = "SimpleWeiboAuthListener";

	@Override
	@SuppressWarnings("static-access")
	public void onComplete(Bundle values) {
		Log.i(TAG, "Auth complete : " + values);
	}

	@Override
	public void onError(WeiboDialogError e) {
		Log.e(TAG, "Auth error : " + e.getMessage());
	}

	@Override
	public void onCancel() {
		Log.d(TAG, "Auth cancel");
	}

	@Override
	public void onWeiboException(WeiboException e) {
		Log.e(TAG, "Auth exception : " + e.getMessage());
	}
}
