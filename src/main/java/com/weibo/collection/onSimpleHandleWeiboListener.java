/*
 * No-op OnHandleWeiboListener, so callers override only the callbacks they need.
 */
package com.weibo.collection;

public class onSimpleHandleWeiboListener implements OnHandleWeiboListener {

	@Override
	public void onStart() {

	}

	@Override
	public void onSuccess(String response) {

	}

	@Override
	public void onFailure() {

	}

	@Override
	public void onFinish() {
	}

}
