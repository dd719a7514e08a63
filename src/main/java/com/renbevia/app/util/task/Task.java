package com.renbevia.app.util.task;

import android.os.AsyncTask;

/**
 * 后台任务:在线程池中执行 doInBackground,结果回到UI线程
 */
public abstract class Task<T> extends AsyncTask<Void, Void, T> {
}
