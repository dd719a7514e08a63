/*
 * Starts tasks on AsyncTask's shared thread pool, so several tasks run in parallel rather than one
 * after another.
 */
package com.renbevia.app.util.task;

import android.os.AsyncTask;

/**
 * 以并行线程池执行异步任务
 */
public class TaskExecutor {

	public static <P, R> void execute(AsyncTask<Void, P, R> task) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
