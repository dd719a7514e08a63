/*
 * Implements the Sina Weibo operations over an OAuth2 token that is loaded from storage at
 * construction. authorize starts the SDK sign-in only when no valid token exists, and the finished
 * sign-in is delivered to the caller's OnAuthorizeFinish. getUserInfo chains two requests, first
 * the uid and then the user details, while sendWeibo posts a status. Both report to an
 * OnHandleWeiboListener through the inner APIRequestListener, which calls onStart, then onSuccess
 * or onFailure, then onFinish.
 */
package com.weibo.collection.sina;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.weibo.collection.OnAuthorizeFinish;
import com.weibo.collection.OnHandleWeiboListener;
import com.weibo.collection.WeiboInfo;
import com.weibo.collection.factory.WeiboCommon;
import com.weibo.collection.utils.AccessTokenKeeper;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博客户端的实现
 */
public class SinaWeiboControler extends WeiboCommon<Oauth2AccessToken> {

	private static final String TAG = "SinaWeiboControler";

	public SinaWeiboControler(Activity context) {
		super(context);
		init();
	}

	public SinaWeiboControler(Activity context, WeiboInfo clientInfo) {
		super(context, clientInfo);
		init();
	}

	private void init() {
		oauth = AccessTokenKeeper.readSinaAccessToken(mContext);
	}

	@Override
	public Oauth2AccessToken authorize(OnAuthorizeFinish listener) {
		// The returned token is the current one. When sign-in is launched, that token is null or
		// expired, and the new token arrives only through the listener.
		if (oauth == null || !oauth.isSessionValid()) {
			Log.i(TAG, "has no OAuthV2 token");
			// weiboInfo is set only by the two-argument constructor, so this branch needs that
			// one.
			Weibo weibo = Weibo.getInstance(weiboInfo.getClientId(),
					weiboInfo.getRedirectUrl());
			weibo.authorize(mContext, new SinaWeiboAuthListener(listener));
		} else {
			Log.i(TAG, "has OAuthV2 token");
		}
		return oauth;
	}

	@Override
	public void getUserInfo(final OnHandleWeiboListener listener) {
		// Without a valid token the method returns before any callback, so the listener hears
		// nothing.
		if (oauth == null || !oauth.isSessionValid()) {
			Log.i(TAG, "oauth is null or session invalid !");
			return;
		}
		AccountAPI accountAPI = new AccountAPI(oauth);

		// 先获得UID，再获取用户信息
		accountAPI.getUid(new SimpleRequestListener() {

			@Override
			public void onComplete(String response) {
				super.onComplete(response);
				try {
					JSONObject json = new JSONObject(response);
					// The uid response is parsed as JSON, and its uid field feeds the second
					// request.
					long uid = json.getLong("uid");
					new UsersAPI(oauth).show(uid, new APIRequestListener(
							listener));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// 取 UID 失败:同样告知调用者失败与结束
			@Override
			public void onError(WeiboException e) {
				super.onError(e);
				// A fresh APIRequestListener fires onStart in its constructor, so the caller still
				// sees onStart, onFailure and onFinish in that order.
				new APIRequestListener(listener).onError(e);
			}

			@Override
			public void onIOException(IOException e) {
				super.onIOException(e);
				new APIRequestListener(listener).onIOException(e);
			}

		});
	}

	@Override
	public void sendWeibo(String content, final OnHandleWeiboListener listener) {
		Log.i(TAG, "新浪微博-发微博->" + content);
		// The content is logged before this check, and an invalid token returns with no callback.
		if (oauth == null || !oauth.isSessionValid()) {
			Log.i(TAG, "oauth is null or session invalid !");
			return;
		}
		StatusesAPI statusesAPI = new StatusesAPI(oauth);
		statusesAPI.update(content, "", "", new APIRequestListener(listener));
	}

	@Override
	public void unAuthorize(Activity context) {
		AccessTokenKeeper.clearSina(context);
	}

	class APIRequestListener implements RequestListener {

		private OnHandleWeiboListener listener;

		/**
		 * onStart fires when this object is created. In getUserInfo, that happens only after the
		 * uid request answers, with its uid or with an error.
		 */
		public APIRequestListener(OnHandleWeiboListener listener) {
			this.listener = listener;

			if (this.listener != null) {
				this.listener.onStart();
			}
		}

		@Override
		public void onComplete(String response) {
			Log.i(TAG, response);
			// An empty or null body counts as failure, even though the request completed.
			if (!TextUtils.isEmpty(response)) {
				if (listener != null) {
					listener.onSuccess(response);
				}
			} else {
				if (listener != null) {
					listener.onFailure();
				}
			}
			// onFinish runs after success or failure, on each of the three outcomes.
			onFinish();
		}

		@Override
		public void onError(WeiboException e) {
			Log.e(TAG, e.getMessage());
			if (listener != null) {
				listener.onFailure();
			}
			onFinish();
		}

		@Override
		public void onIOException(IOException e) {
			Log.e(TAG, e.getMessage());
			if (listener != null) {
				listener.onFailure();
			}
			onFinish();
		}

		private void onFinish() {
			if (listener != null) {
				listener.onFinish();
			}
		}

	};

}
