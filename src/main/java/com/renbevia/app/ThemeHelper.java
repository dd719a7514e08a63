/*
 * Singleton that reads the saved theme style id through AppContext's settings and rotates it.
 */
package com.renbevia.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvedex.ycwb.R;
import com.renbevia.app.util.AppLogger;

/**
 * 主题切换:在白天/夜间两个主题间切换,保存在设置 "theme_id" 中,各界面在 onCreate 中读取
 */
public class ThemeHelper {

	private static final ThemeHelper instance = new ThemeHelper();

	/** 可切换的主题,按顺序轮换 */
	private static final int[] THEMES = { R.style.RenbeviaTheme_Day, R.style.RenbeviaTheme_Night };

	public static ThemeHelper getInstance() {
		return instance;
	}

	/** 当前保存的主题,没有保存时为 -1 */
	public int getThemeId() {
		return AppContext.getInstance().getSettings().getInt("theme_id", -1);
	}

	/**
	 * 换到下一个主题并保存;当前显示的界面不变,之后打开的界面使用新主题
	 */
	public void switchTheme(Context context) {
		int current = getThemeId();
		int next = THEMES[0];
		// An unsaved (-1) or unknown id leaves next at the first theme. Day goes to Night, and
		// Night wraps back to Day.
		for (int i = 0; i < THEMES.length; i++) {
			if (THEMES[i] == current) {
				next = THEMES[(i + 1) % THEMES.length];
			}
		}
		SharedPreferences.Editor editor = AppContext.getInstance().getSettings().edit();
		editor.putInt("theme_id", next);
		editor.commit();
		// The context is used only to log the resource entry name.
		AppLogger.debug("switchTheme => " + context.getResources().getResourceEntryName(next));
	}
}
