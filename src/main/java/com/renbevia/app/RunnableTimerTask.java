/*
 * Runs on the Timer's thread and posts the task to the activity's UI thread. It skips the task
 * once the activity is finishing.
 */
package com.renbevia.app;

import android.app.Activity;

import java.util.TimerTask;

/**
 * 定时到达后在Activity的UI线程中执行任务
 */
public class RunnableTimerTask extends TimerTask {

	private final Activity activity;
	private final Runnable task;

	public RunnableTimerTask(Activity activity, Runnable task) {
		this.activity = activity;
		this.task = task;
	}

	@Override
	public void run() {
		if (!activity.isFinishing()) {
			activity.runOnUiThread(task);
		}
	}
}
