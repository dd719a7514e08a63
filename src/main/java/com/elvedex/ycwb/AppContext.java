/*
 * Adapts the shared application context: it sets the server base URL and path, returns the
 * theme_auto string for first start, starts JPush after the inherited share setup, and opens every
 * news item as type 3 in the article screen.
 */
package com.elvedex.ycwb;

import android.app.Activity;

import cn.jpush.android.api.JPushInterface;

import com.elvedex.ycwb.ui.NewsBodyNormalActivity;
import com.renbevia.info.bean.BaseNewsItem;
import com.renbevia.info.bean.NewsItemNormal;

public class AppContext extends com.renbevia.info.AppContext {
	@Override
	protected void getBaseUrl(){
		AppConfig.baseUrl = "http://wap.newsportal.example";
		AppConfig.basePath = "/wap";
	}

	@Override
	protected String clearFirstStart() {
		return  getResources().getString(R.string.theme_auto);
	}

	@Override
	public void initShareSdk(){
		super.initShareSdk();
		JPushInterface.init(this);
	}

	@Override
	public void openNewsItem(Activity activity, int type, BaseNewsItem baseNewsItem){
		// The item is cast to NewsItemNormal, so any other BaseNewsItem subtype throws here.
		NewsBodyNormalActivity.start(activity, 3, (NewsItemNormal) baseNewsItem);
	}
}
