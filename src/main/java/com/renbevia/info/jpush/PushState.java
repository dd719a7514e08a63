/*
 * Stores the pause flag inverted: the setting records whether receiving is on and defaults to
 * true, so pausing writes false.
 */
package com.renbevia.info.jpush;

import android.content.SharedPreferences;

import com.renbevia.app.AppContext;

/**
 * 推送开关,与主版本的推送设置同一项(设置 "is_receive_broadcast",推送接收器据此决定是否显示)
 */
public class PushState {

	private static final String KEY = "is_receive_broadcast";

	public static boolean isPaused() {
		return !AppContext.getInstance().getSettings().getBoolean(KEY, true);
	}

	public static void setPaused(boolean paused) {
		SharedPreferences.Editor editor = AppContext.getInstance().getSettings().edit();
		editor.putBoolean(KEY, !paused);
		// commit writes the value before it returns, rather than in the background.
		editor.commit();
	}
}
