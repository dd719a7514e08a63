/*
 * Builds Weibo controllers either by client type or from an authorization result. The result path
 * mirrors onActivityResult: the request code picks Tencent or Sina, and the result code must
 * signal success. The extras then supply the token, which is set on a new controller and saved
 * through AccessTokenKeeper. A toast confirms success, and every failed or unmatched case returns
 * null.
 */
package com.weibo.collection.factory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;
import com.weibo.collection.R;
import com.weibo.collection.WeiboInfo;
import com.weibo.collection.sina.SinaWeiboControler;
import com.weibo.collection.tencent.TencentWeiboControler;
import com.weibo.collection.utils.AccessTokenKeeper;
import com.weibo.collection.utils.NetworkUtil;
import com.weibo.sdk.android.Oauth2AccessToken;

public class WeiboFactory {

	private static final String TAG = "WeiboFactory";

	/**
	 * 腾讯微博
	 */
	public static final int TENCENT_WEIBO = 200;
	
	/**
	 * 新浪微博
	 */
	public static final int SINA_WEIBO = 201;

	/**
	 * 腾讯微博 授权认证请求码
	 */
	public static final int REQUESTCODE_TENCENT = 100;

	/**
	 * 新浪微博 授权认证请求码
	 */
	public static final int REQUESTCODE_SINA = 101;

	/**
	 * 根据微博客户端类型，从本地获取OAuth信息并生成相应的微博实现类
	 * 
	 * @param weiboType
	 *            微博客户端类型
	 * @param clientInfo
	 *            微博客户端开发者信息
	 * @return 封装了微博OAuth对象的微博实现类
	 */
	@SuppressWarnings("rawtypes")
	public static WeiboCommon<?> getWeiboControlerFromPreferences(Activity context, int weiboType, WeiboInfo clientInfo) {
		WeiboCommon<?> result = null;
		// Any type other than the two constants falls through and returns null.
		switch (weiboType) {
		case TENCENT_WEIBO:
			// 腾讯
			result = new TencentWeiboControler(context, clientInfo);
			break;
		case SINA_WEIBO:
			// 新浪
			result = new SinaWeiboControler(context, clientInfo);
			break;
		}
		return result;
	}

	/**
	 * 根据请求码、结果码生成相应的微博客户端对象
	 * 
	 * @param requestCode
	 *            请求码
	 * @param resultCode
	 *            结果码
	 * @param data
	 *            授权认证成功的回调对象，从中获取oauth信息
	 * @return 封装了微博OAuth对象的微博实现类
	 */
	@SuppressWarnings("rawtypes")
	public static WeiboCommon<?> getWeiboControlerFromResult(Activity context,
			int requestCode, int resultCode, Intent data) {
		WeiboCommon<?> result = null;
		// Both the Intent and its extras must be present; otherwise nothing is parsed and null is
		// returned.
		if (data != null && data.getExtras() != null) {
			Log.i(TAG, String.format(
					"requestCode->%d  ,  resultCode->%d  ,  data->%s",
					requestCode, resultCode, data.toString()));

			Bundle extras = data.getExtras();
			// Request codes match those passed to onFinish. For example, SinaWeiboAuthListener
			// sends REQUESTCODE_SINA with RESULT_OK, which leads to getSina. Other codes leave
			// result null.
			switch (requestCode) {
			case REQUESTCODE_TENCENT:
				result = getTencent(context, resultCode, extras);
				break;

			case REQUESTCODE_SINA:
				result = getSina(context, resultCode, extras);
				break;
			}
			// The toast shows only when a controller was built, so rejected results produce no
			// toast.
			if (result != null) {
				Toast.makeText(context, R.string.weibo_oauth_success, Toast.LENGTH_SHORT).show();
			}
		} else {
			Log.e(TAG, "intent or extras is null !");
		}

		return result;
	}

	private static WeiboCommon<?> getSina(Activity context, int resultCode,
			Bundle extras) {
		WeiboCommon<?> result = null;
		// Sina success is judged by Activity.RESULT_OK, unlike Tencent below.
		if (resultCode == Activity.RESULT_OK) {
			String access_token = extras.getString("access_token");
			String expires_in = extras.getString("expires_in");
			Oauth2AccessToken oauth = new Oauth2AccessToken(access_token, expires_in);
			// An invalid session yields null and nothing is saved. The new controller loads any
			// stored token in its constructor, and setOauth then replaces that token.
			if (oauth.isSessionValid()) {
				SinaWeiboControler controler = new SinaWeiboControler(context);
				controler.setOauth(oauth);
				result = controler;
				// 保存accesstoken
				AccessTokenKeeper.keepSinaAccessToken(context, oauth);
			}
		}
		return result;
	}

	private static WeiboCommon<?> getTencent(Activity context,
			int resultCode, Bundle extras) {
		WeiboCommon<?> result = null;
		// Tencent success uses the web view's own result code rather than RESULT_OK.
		if (resultCode == OAuthV2AuthorizeWebView.RESULT_CODE) {
			TencentWeiboControler controler = new TencentWeiboControler(context);
			controler.setOauth((OAuthV2) extras.getSerializable("oauth"));
			// The client IP is set on the token before the token is stored.
			controler.getOauth().setClientIP(NetworkUtil.getLocalIpAddress());
			result = controler;
			// 保存accessToken
			AccessTokenKeeper.keepTencentAccessToken(context,
					controler.getOauth());
		}
		return result;
	}
}
