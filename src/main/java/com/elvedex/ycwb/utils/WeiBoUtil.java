/*
 * Each call builds a fresh weibo client through WeiboFactory from the tokens saved in preferences,
 * choosing the Tencent or Sina client by type, so no client is kept between calls. getOauth reads
 * the saved token, and initWeiBo starts authorization with this object as the callback. onFinish
 * then hands the result back to WeiboFactory to save. shareWeiBo wraps sendWeiBo with toasts.
 */
package com.elvedex.ycwb.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.debug.L;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.weibo.collection.OnAuthorizeFinish;
import com.weibo.collection.OnHandleWeiboListener;
import com.weibo.collection.WeiboInfo;
import com.weibo.collection.onSimpleHandleWeiboListener;
import com.weibo.collection.factory.WeiboCommon;
import com.weibo.collection.factory.WeiboFactory;
import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * 微博账号的绑定、解绑和发微博。type 0 为腾讯微博，1 为新浪微博。
 * 每次操作都从本地保存的令牌生成 com.weibo.collection 的微博客户端，授权结果经 onFinish 保存。
 */
public class WeiBoUtil implements OnAuthorizeFinish {

	/**
	 * 腾讯微博开发者信息
	 */
	public static final WeiboInfo TENCENT_INFO = new WeiboInfo("tencent_app_key",
			"http://app.example/weibo/tencent");

	/**
	 * 新浪微博开发者信息
	 */
	private static final WeiboInfo SINA_INFO = new WeiboInfo("sina_app_key",
			"http://app.example/weibo/sina");

	/**
	 * The activity is the context for building clients and the host for authorization and
	 * unbinding.
	 */
	private Activity mActivity;

	private WeiBoUtil(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Returns a new instance on every call, bound to the given activity.
	 */
	public static WeiBoUtil getInstance(Activity activity) {
		return new WeiBoUtil(activity);
	}

	/**
	 * Any type other than 0 selects Sina.
	 */
	private WeiboCommon<?> getControler(int type) {
		if (type == 0) {
			return WeiboFactory.getWeiboControlerFromPreferences(mActivity,
					WeiboFactory.TENCENT_WEIBO, TENCENT_INFO);
		}
		return WeiboFactory.getWeiboControlerFromPreferences(mActivity,
				WeiboFactory.SINA_WEIBO, SINA_INFO);
	}

	/**
	 * 已绑定时返回保存的令牌(OAuthV2 或 Oauth2AccessToken)，未绑定或已过期时返回 null
	 */
	public Object getOauth(int type) {
		Object oauth = getControler(type).getOauth();
		if (type == 0) {
			// The Tencent token counts as bound only when its access token is non-empty.
			return TextUtils.isEmpty(((OAuthV2) oauth).getAccessToken()) ? null : oauth;
		}
		// The Sina token is checked with isSessionValid, so an expired session also yields null.
		return ((Oauth2AccessToken) oauth).isSessionValid() ? oauth : null;
	}

	/**
	 * 授权认证。返回当前保存的令牌(不为 null，未绑定时令牌为空串)；没有有效令牌时开始认证，
	 * 新令牌经 onFinish 保存
	 */
	public Object initWeiBo(int type) {
		return getControler(type).authorize(this);
	}

	public void sendWeiBo(int type, String content, OnHandleWeiboListener listener) {
		getControler(type).sendWeibo(content, listener);
	}

	/** 分享新闻:发送中、成功、失败各以提示告知 */
	public void shareWeiBo(int type, String content) {
		// The callbacks only show toasts and write debug logs; the response body on success is
		// ignored.
		sendWeiBo(type, content, new onSimpleHandleWeiboListener() {
			@Override
			public void onStart() {
				ToastUtil.showLongTimeMsg(R.string.text_share_sending);
			}

			@Override
			public void onSuccess(String response) {
				L.d("WeiBoUtil", "Send WeiBo Sucess");
				ToastUtil.showShortTimeMsg(R.string.text_share_send_success);
			}

			@Override
			public void onFailure() {
				L.d("WeiBoUtil", "Send WeiBo Failure");
				ToastUtil.showLongTimeMsg(R.string.text_share_send_fail);
			}
		});
	}

	public void unAuthorize(int type) {
		getControler(type).unAuthorize(mActivity);
	}

	/**
	 * 认证结果(新浪为请求码 101，腾讯为 100)：生成微博客户端并保存令牌
	 */
	@Override
	public void onFinish(int requestCode, int resultCode, Intent data) {
		// The client returned here is not kept by this object.
		WeiboFactory.getWeiboControlerFromResult(mActivity, requestCode, resultCode, data);
	}
}
