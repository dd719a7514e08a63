/*
 * Sets up the Application in a fixed order: the getBaseUrl hook, then the framework setup, then
 * ShareSDK, and on a first start clearFirstStart and onAppStart. Subclasses fill in the hooks; in
 * this class they do nothing or return null.
 */
package com.renbevia.info;

import android.app.Activity;

import cn.sharesdk.framework.ShareSDK;

import com.renbevia.app.util.AppLogger;
import com.renbevia.info.bean.BaseNewsItem;

/**
 * 资讯程序的 Application:在框架的 AppContext 之上设置服务器地址、初始化分享,并负责打开新闻
 */
public class AppContext extends com.renbevia.app.AppContext {

	public static AppContext getInstance() {
		// The cast works only when the application declared in the manifest is this class or a
		// subclass.
		return (AppContext) com.renbevia.app.AppContext.getInstance();
	}

	/** 程序保存的业务数据,同 get(key) */
	public static <T> T getData(String key) {
		return get(key);
	}

	@Override
	public void onCreate() {
		// 服务器地址先于其余初始化写入
		getBaseUrl();
		super.onCreate();
		initShareSdk();
		if (isFirstStart()) {
			AppLogger.log("first start, theme: " + clearFirstStart());
			onAppStart();
		}
	}

	/** 写入 AppConfig 的服务器地址,由具体程序覆盖 */
	protected void getBaseUrl() {
	}

	/**
	 * 第一次启动时的处理;返回值为第一次启动使用的主题名,由具体程序覆盖
	 */
	protected String clearFirstStart() {
		return null;
	}

	public void initShareSdk() {
		ShareSDK.initSDK(this);
	}

	/**
	 * 打开一条新闻,由具体程序覆盖
	 */
	public void openNewsItem(Activity activity, int type, BaseNewsItem baseNewsItem) {
	}
}
