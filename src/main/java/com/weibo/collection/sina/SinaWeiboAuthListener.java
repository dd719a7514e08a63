/*
 * Turns a completed Sina authorization into an OnAuthorizeFinish call, so the result follows the
 * same path as an Activity result.
 */
package com.weibo.collection.sina;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.collection.OnAuthorizeFinish;
import com.weibo.collection.factory.WeiboFactory;

public class SinaWeiboAuthListener extends SimpleWeiboAuthListener {

	private OnAuthorizeFinish listener;

	public SinaWeiboAuthListener(OnAuthorizeFinish listener) {
		this.listener = listener;
	}

	@Override
	public void onComplete(Bundle values) {
		super.onComplete(values);
		Intent intent = new Intent();
		// getSina later reads access_token and expires_in from these extras.
		intent.putExtras(values);
		listener.onFinish(WeiboFactory.REQUESTCODE_SINA,
				Activity.RESULT_OK, intent);
	}

}
