/*
 * Background startup task that initialises ActivityWatcher with the app and reads the saved theme
 * id. It then logs that id on the UI thread once done.
 */
package com.renbevia.app;

import com.renbevia.app.util.AppLogger;
import com.renbevia.app.util.task.Task;

/**
 * 启动时在后台读取并初始化各Helper:活动记录与保存的主题
 */
public class InitHelpersTask extends Task<Integer> {

	private final AppContext app;

	public InitHelpersTask(AppContext app) {
		this.app = app;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		ActivityWatcher.getInstance().init(app);
		// The theme id is passed on to onPostExecute; it is -1 when none is saved.
		return ThemeHelper.getInstance().getThemeId();
	}

	@Override
	protected void onPostExecute(Integer themeId) {
		AppLogger.debug("helpers ready, theme_id = " + themeId);
	}
}
