/*
 * Singleton that forwards created and destroyed activities to MaxTApplication's activity list.
 * KActivity calls addActivity in onCreate and removeActivity in onDestroy.
 */
package com.renbevia.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.elvedex.ycwb.MaxTApplication;

/**
 * 记录活动中的Activity:放进应用的Activity队列,退出程序时(MaxTApplication.exitSystem)一并关闭
 */
public class ActivityWatcher {

	private static final ActivityWatcher instance = new ActivityWatcher();

	private Context context = null;

	public static ActivityWatcher getInstance() {
		return instance;
	}

	public void init(Context context) {
		// Keeps the application context rather than the one passed in, so the singleton holds no
		// activity.
		this.context = context.getApplicationContext();
	}

	public void addActivity(Activity activity) {
		Application app = activity.getApplication();
		// Activities belonging to any other Application class are ignored.
		if (app instanceof MaxTApplication) {
			((MaxTApplication) app).addActivity(activity);
		}
	}

	public void removeActivity(Activity activity) {
		Application app = activity.getApplication();
		if (app instanceof MaxTApplication) {
			((MaxTApplication) app).removeActivity(activity);
		}
	}
}
