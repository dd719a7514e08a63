/*
 * On the UI thread, shows the nickname from a fetched user-info map in the share screen's title
 * bar.
 */
package com.renbevia.info.ui;

import java.util.HashMap;

/**
 * 取得用户信息后(在UI线程):标题栏显示分享所用的账号昵称
 */
class UserInfoTask implements Runnable {

	private final ShareActivity activity;
	private final HashMap<String, Object> res;

	UserInfoTask(ShareActivity activity, HashMap<String, Object> res) {
		this.activity = activity;
		this.res = res;
	}

	@Override
	public void run() {
		Object nickname = res == null ? null : res.get("nickname");
		// A null map or a missing key leaves the title unchanged. Any other value type is shown
		// through String.valueOf.
		if (nickname != null) {
			activity.titleView.setTitleText(String.valueOf(nickname));
		}
	}
}
