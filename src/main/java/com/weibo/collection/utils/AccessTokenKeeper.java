/*
 * Keeps Sina and Tencent tokens under separate keys of one private preferences file, so clearing
 * one provider leaves the other's values in place. Each read builds a new token object from the
 * stored values, and a Sina expiry that was never saved reads as 0. Writes and clears use
 * commit(), which writes synchronously, so the values are stored when the call returns.
 */
package com.weibo.collection.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.weibo.oauthv2.OAuthV2;
import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * 在 SharedPreferences 中保存、读取和清除新浪、腾讯的授权令牌。
 * 读取时总是返回一个对象，没有保存过的令牌为空串。
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "com_weibo_collection";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static void keepSinaAccessToken(Context context, Oauth2AccessToken token) {
		// Only the token string and the expiry time are stored; no other field of the Sina token
		// is kept.
		getPreferences(context).edit().putString("sina_token", token.getToken())
				.putLong("sina_expires_time", token.getExpiresTime()).commit();
	}

	public static Oauth2AccessToken readSinaAccessToken(Context context) {
		SharedPreferences pref = getPreferences(context);
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(pref.getString("sina_token", ""));
		token.setExpiresTime(pref.getLong("sina_expires_time", 0));
		return token;
	}

	public static void clearSina(Context context) {
		getPreferences(context).edit().remove("sina_token").remove("sina_expires_time").commit();
	}

	public static void keepTencentAccessToken(Context context, OAuthV2 oauth) {
		// The client IP is kept with the token because TencentWeiboControler passes it to each
		// post.
		getPreferences(context).edit().putString("tencent_token", oauth.getAccessToken())
				.putString("tencent_client_ip", oauth.getClientIP()).commit();
	}

	public static OAuthV2 readTencentAccessToken(Context context) {
		SharedPreferences pref = getPreferences(context);
		OAuthV2 oauth = new OAuthV2();
		oauth.setAccessToken(pref.getString("tencent_token", ""));
		oauth.setClientIP(pref.getString("tencent_client_ip", ""));
		return oauth;
	}

	public static void clearTencent(Context context) {
		getPreferences(context).edit().remove("tencent_token").remove("tencent_client_ip").commit();
	}
}
