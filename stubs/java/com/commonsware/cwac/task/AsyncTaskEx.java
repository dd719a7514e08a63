// Stand-in for the CWAC AsyncTaskEx library (not served by Maven Central): only the members this app calls.
// The app uses it exactly as android.os.AsyncTask: execute(Params...), cancel(boolean), getStatus()
// with AsyncTaskEx.Status, publishProgress and the protected callbacks, so it simply extends AsyncTask.
// Unlike the original (a copy of the pre-3.0 AsyncTask on its own thread pool), execute() here runs
// tasks one after another on AsyncTask's serial executor.
package com.commonsware.cwac.task;

import android.os.AsyncTask;

public abstract class AsyncTaskEx<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
