package com.elvedex.ycwb.impl;

/**
 * 分享新闻到微博
 */
public interface WeiboStrategy {

	/**
	 * 要分享的新闻标题和地址
	 */
	void setValue(String title, String url);

	/**
	 * 登录(需要时先授权)，然后分享
	 */
	void logoin();
}
