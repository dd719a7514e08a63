/*
 * Drives Tencent Weibo through the oauth token that the constructors load from AccessTokenKeeper,
 * so an earlier login is reused. authorize() starts the web login only when no token is stored,
 * and the result comes back through the host activity rather than the listener. getUserInfo and
 * sendWeibo each run one API call in an APITask, which calls the API off the main thread and
 * reports on the main thread. With no stored token they return at once without calling the
 * listener.
 */
package com.weibo.collection.tencent;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.api.UserAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;
import com.weibo.collection.OnAuthorizeFinish;
import com.weibo.collection.OnHandleWeiboListener;
import com.weibo.collection.WeiboInfo;
import com.weibo.collection.factory.WeiboCommon;
import com.weibo.collection.factory.WeiboFactory;
import com.weibo.collection.utils.AccessTokenKeeper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯微博客户端的实现
 */
public class TencentWeiboControler extends WeiboCommon<OAuthV2> {

	private static final String TAG = "TencentWeiboControler";

	public TencentWeiboControler(Activity context) {
		super(context);
		init();
	}

	public TencentWeiboControler(Activity context, WeiboInfo clientInfo) {
		super(context, clientInfo);
		init();
	}

	private void init() {
		// readTencentAccessToken never returns null, so later calls test oauth.getAccessToken()
		// for emptiness instead of checking oauth itself.
		oauth = AccessTokenKeeper.readTencentAccessToken(mContext);
	}

	@Override
	public OAuthV2 authorize(OnAuthorizeFinish listener) {
		// 没有令牌时打开腾讯授权页。结果不经过listener：授权页以结果码2和"oauth"返回到
		// mContext 的 onActivityResult(请求码 REQUESTCODE_TENCENT)，再交给 WeiboFactory.getWeiboControlerFromResult
		if (TextUtils.isEmpty(oauth.getAccessToken())) {
			Log.i(TAG, "has no OAuthV2 token");
			OAuthV2 request = new OAuthV2();
			request.setClientId(weiboInfo.getClientId());
			request.setRedirectUri(weiboInfo.getRedirectUrl());
			Intent intent = new Intent(mContext, OAuthV2AuthorizeWebView.class);
			intent.putExtra("oauth", request);
			mContext.startActivityForResult(intent, WeiboFactory.REQUESTCODE_TENCENT);
		} else {
			Log.i(TAG, "has OAuthV2 token");
		}
		// Returns the current token even when a login was just started, in which case it is still
		// empty.
		return oauth;
	}

	@Override
	public void getUserInfo(OnHandleWeiboListener listener) {
		if (TextUtils.isEmpty(oauth.getAccessToken())) {
			Log.i(TAG, "oauth has no access token !");
			return;
		}
		new APITask(listener) {
			@Override
			String request() throws Exception {
				return new UserAPI("2.a").info(oauth, "json");
			}
		}.execute();
	}

	@Override
	public void sendWeibo(final String content, OnHandleWeiboListener listener) {
		Log.i(TAG, "腾讯微博-发微博->" + content);
		if (TextUtils.isEmpty(oauth.getAccessToken())) {
			Log.i(TAG, "oauth has no access token !");
			return;
		}
		new APITask(listener) {
			@Override
			String request() throws Exception {
				// clientIP is the one saved with the token and may be an empty string.
				return new TAPI("2.a").add(oauth, "json", content, oauth.getClientIP());
			}
		}.execute();
	}

	@Override
	public void unAuthorize(Activity context) {
		// Only the stored values are removed; the oauth field keeps its token until a new
		// controller reads the cleared preferences.
		AccessTokenKeeper.clearTencent(context);
	}

	/**
	 * 在后台执行一次接口请求，在主线程回调listener：onStart，然后 onSuccess(返回 ret 为 0)或 onFailure，最后 onFinish
	 */
	abstract class APITask extends AsyncTask<Void, Void, String> {

		private OnHandleWeiboListener listener;

		APITask(OnHandleWeiboListener listener) {
			this.listener = listener;
		}

		abstract String request() throws Exception;

		@Override
		protected void onPreExecute() {
			if (listener != null) {
				listener.onStart();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// Any exception from request() becomes a null response, which onPostExecute reports as
			// a failure.
			try {
				return request();
			} catch (Exception e) {
				Log.e(TAG, "request error : " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(String response) {
			Log.i(TAG, "response : " + response);
			if (listener == null) {
				return;
			}
			boolean ok = false;
			try {
				// Success needs a JSON reply whose ret is 0: a missing ret counts as -1, and text
				// that fails to parse lands in the catch with ok still false.
				ok = response != null && new JSONObject(response).optInt("ret", -1) == 0;
			} catch (JSONException e) {
				Log.e(TAG, "parse error : " + e);
			}
			if (ok) {
				listener.onSuccess(response);
			} else {
				listener.onFailure();
			}
			listener.onFinish();
		}
	}
}
