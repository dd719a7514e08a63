/*
 * Re-declares the AsyncTaskEx callbacks as abstract, so every subclass must supply its own
 * background, progress, result, start and cancel handlers, even if some are empty.
 */
package com.elvedex.ycwb.task;

import com.commonsware.cwac.task.AsyncTaskEx;

public abstract class BaseTask<Params, Progress, Result> extends AsyncTaskEx<Params, Progress, Result> {
    @Override
    protected abstract Result doInBackground(Params... params);

    @Override
    protected abstract void onProgressUpdate(Progress... values);

    @Override
    protected abstract void onPostExecute(Result result);

    @Override
    protected abstract void onPreExecute();
    
    /**
     * 任务取消的回调
     */
    @Override
    protected abstract void onCancelled();
}
