/*
 * Does its measurement on a worker thread and passes the text to the test screen's console on the
 * UI thread.
 */
package com.renbevia.info.ui;

import com.renbevia.app.util.task.Task;

/**
 * 测试一:在后台线程执行,结果(所在线程与耗时)显示在测试界面的控制台
 */
class ConsoleTestTask extends Task<String> {

	private final TestActivity activity;

	ConsoleTestTask(TestActivity activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(Void... params) {
		long start = System.currentTimeMillis();
		// The two clock reads come right after each other, so the time part of the result is
		// normally 0 ms.
		return Thread.currentThread().getName() + ", " + (System.currentTimeMillis() - start) + " ms";
	}

	@Override
	protected void onPostExecute(String result) {
		activity.showConsole(result);
	}
}
