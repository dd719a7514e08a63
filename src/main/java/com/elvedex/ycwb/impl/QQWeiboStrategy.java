/*
 * logoin shares at once when slot 0 of WeiBoUtil already holds a token. Otherwise it opens the
 * authorization web view, and the share happens later in oAuthV2AuthorizeComplete. Both paths end
 * in share, which uses the title and url given to setValue, so setValue must be called first.
 */
package com.elvedex.ycwb.impl;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.qqweibo.OAuthV2;
import com.elvedex.ycwb.utils.UrlManager;
import com.elvedex.ycwb.utils.WeiBoUtil;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;
import com.weibo.collection.utils.AccessTokenKeeper;
import com.weibo.collection.utils.NetworkUtil;

/**
 * 通过腾讯微博分享新闻。未授权时由 fragment 打开腾讯授权页(请求码 2)，
 * fragment 的 onActivityResult 收到结果码 2 和 "oauth" 后交给 oAuthV2AuthorizeComplete
 */
public class QQWeiboStrategy implements WeiboStrategy {

	private static final String TAG = "QQWeiboStrategy";

	private Fragment mFragment;
	private Activity mActivity;
	private String mTitle;
	private String mUrl;

	public QQWeiboStrategy(Fragment fragment, Activity activity) {
		mFragment = fragment;
		mActivity = activity;
	}

	@Override
	public void setValue(String title, String url) {
		mTitle = title;
		mUrl = url;
	}

	@Override
	public void logoin() {
		if (WeiBoUtil.getInstance(mActivity).getOauth(0) != null) {
			share();
			return;
		}
		L.d(TAG, "腾讯微博未授权");
		OAuthV2 oauth = new OAuthV2();
		oauth.setClientId(WeiBoUtil.TENCENT_INFO.getClientId());
		oauth.setRedirectUri(WeiBoUtil.TENCENT_INFO.getRedirectUrl());
		Intent intent = new Intent(mActivity, OAuthV2AuthorizeWebView.class);
		intent.putExtra("oauth", oauth);
		// The activity is started from the fragment, not the activity, so the result is delivered
		// to the fragment's onActivityResult.
		mFragment.startActivityForResult(intent, 2);
	}

	/**
	 * 授权完成：保存令牌，然后分享
	 */
	public void oAuthV2AuthorizeComplete(OAuthV2 oAuth) {
		// Sets the local client IP on the token before the token is saved.
		oAuth.setClientIP(NetworkUtil.getLocalIpAddress());
		AccessTokenKeeper.keepTencentAccessToken(mActivity, oAuth);
		share();
	}

	private void share() {
		// For title "A" the text is "A ", then the built link, then the share suffix string.
		String content = mTitle + " " + UrlManager.buildUrl(mUrl)
				+ mActivity.getString(R.string.text_share_from_tencent);
		WeiBoUtil.getInstance(mActivity).shareWeiBo(0, content);
	}
}
