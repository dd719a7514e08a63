/*
 * Shares through slot 1 of WeiBoUtil, running initWeiBo first when no token is stored. setValue
 * must be called before logoin.
 */
package com.elvedex.ycwb.impl;

import android.app.Activity;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.utils.UrlManager;
import com.elvedex.ycwb.utils.WeiBoUtil;

/**
 * 通过新浪微博分享新闻。未授权时先授权(令牌由 WeiBoUtil.onFinish 保存)，有令牌后再分享
 */
public class SinaWeiboStrategy implements WeiboStrategy {

	private static final String TAG = "SinaWeiboStrategy";

	private Activity mActivity;
	private String mTitle;
	private String mUrl;

	public SinaWeiboStrategy(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void setValue(String title, String url) {
		mTitle = title;
		mUrl = url;
	}

	@Override
	public void logoin() {
		WeiBoUtil weiBoUtil = WeiBoUtil.getInstance(mActivity);
		if (weiBoUtil.getOauth(1) == null) {
			L.d(TAG, "新浪微博未授权");
			weiBoUtil.initWeiBo(1);
		}
		// The token is checked again after initWeiBo: if it still does not exist, this call ends
		// without sharing.
		if (weiBoUtil.getOauth(1) == null) {
			return;
		}
		String content = mTitle + " " + UrlManager.buildUrl(mUrl)
				+ mActivity.getString(R.string.text_share_from_sina);
		weiBoUtil.shareWeiBo(1, content);
	}
}
