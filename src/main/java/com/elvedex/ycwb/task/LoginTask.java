/*
 * Runs a user login off the UI thread through the application object and hands the result to a
 * callback. The Application passed in must be a MaxTApplication, because the constructor casts it.
 */
package com.elvedex.ycwb.task;

import android.app.Application;

import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.io.model.n.LoginResult;

import java.util.Map;

public class LoginTask extends
		BaseTask<Map<String, String>, Void, LoginResult> {
	private MaxTApplication application = null;
	private LoginResultHandler resultHandler = null;

	public LoginTask(Application application, LoginResultHandler resultHandler) {
		this.application = (MaxTApplication) application;
		this.resultHandler = resultHandler;
	}

	@Override
	protected LoginResult doInBackground(Map<String, String>... params) {
		Map<String, String> pInfoMap = params[0];
		LoginResult result = null;
		// A null map skips the login, so null reaches the handler.
		if (pInfoMap != null) {
			result = application.userLogin(pInfoMap);
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(Void... progress) {
	}

	@Override
	protected void onPostExecute(LoginResult result) {
		// The handler is always called, even with a null result, so it must treat null as failure.
		this.resultHandler.result(result);
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onCancelled() {

	}

	public interface LoginResultHandler {
		void result(LoginResult loginResult);
	}
}
