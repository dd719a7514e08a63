package com.elvedex.ycwb.qqweibo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 腾讯微博 OAuth2 令牌(本包中腾讯微博 SDK 的副本)。沿用 SDK 的 com.tencent.weibo.oauthv2.OAuthV2，
 * 因此同一个腾讯授权页可以填写并返回它。
 */
public class OAuthV2 extends com.tencent.weibo.oauthv2.OAuthV2 implements OAuth {

	private static final long serialVersionUID = 1L;

	/** OAuth 2 的授权参数 */
	@Override
	public List<NameValuePair> getTokenParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("oauth_consumer_key", getClientId()));
		params.add(new BasicNameValuePair("access_token", getAccessToken()));
		params.add(new BasicNameValuePair("oauth_version", "2.a"));
		params.add(new BasicNameValuePair("scope", "all"));
		return params;
	}
}
