/*
 * Base activity that registers itself with ActivityWatcher for its whole lifetime and runs
 * AsyncTasks through TaskExecutor.
 */
package com.renbevia.app;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.renbevia.app.util.task.TaskExecutor;

/**
 * 不带 Fragment 的 Activity 基类:记入 ActivityWatcher,可执行异步任务
 */
public class KActivity extends Activity {

	public AppContext app = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast assumes the manifest's application class is AppContext; with any other class it
		// throws ClassCastException.
		app = (AppContext) getApplication();
		ActivityWatcher.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityWatcher.getInstance().removeActivity(this);
	}

	/** 执行异步任务 */
	protected <T> void execute(AsyncTask<Void, ?, T> task) {
		TaskExecutor.execute(task);
	}
}
