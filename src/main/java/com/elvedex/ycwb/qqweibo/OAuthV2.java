package com.elvedex.ycwb.qqweibo;

/**
 * 腾讯微博 OAuth2 令牌(本包中腾讯微博 SDK 的副本)。沿用 SDK 的 com.tencent.weibo.oauthv2.OAuthV2，
 * 因此同一个腾讯授权页可以填写并返回它。
 */
public class OAuthV2 extends com.tencent.weibo.oauthv2.OAuthV2 implements OAuth {

	private static final long serialVersionUID = 1L;
}
