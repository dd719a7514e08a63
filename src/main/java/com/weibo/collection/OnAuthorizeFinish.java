/*
 * Receives an authorization result as request code, result code and Intent.
 */
package com.weibo.collection;

import android.content.Intent;

public interface OnAuthorizeFinish {
	
	/**
	 * 引导认证Activity结束之后的回调
	 */
	public void onFinish(int requestCode, int resultCode, Intent data);

}
