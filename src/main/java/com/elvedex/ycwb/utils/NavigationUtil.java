/*
 * Maps a navigation channel to the fragment that shows it. Channels with children open a
 * sub-navigation list from their url; all others are chosen by module code from the Navigation
 * constants.
 */
package com.elvedex.ycwb.utils;

import com.actionbarsherlock.app.SherlockFragment;
import com.elvedex.ycwb.io.model.Chanel;
import com.elvedex.ycwb.ui.fragment.ImagesListFragment;
import com.elvedex.ycwb.ui.fragment.NewsListFragment;
import com.elvedex.ycwb.ui.fragment.SubNavigationListFragment;
import com.elvedex.ycwb.ui.fragment.VideosListFragment;
import com.elvedex.ycwb.ui.fragment.WeiboFragment;

public class NavigationUtil {

	public static SherlockFragment instanceFragmentByNav(Chanel nav){
		SherlockFragment targetFragment = null;
		String tab_url = nav.url;
		// isHaveChild takes precedence over module, and the sub-navigation fragment receives only
		// the url.
		if (nav.isHaveChild) {
			targetFragment = SubNavigationListFragment.instance(tab_url);
		}else {
			// Download, shop, wenzheng and any unlisted module leave the result null, so callers
			// must handle a null fragment.
			switch (nav.module) {
			case Navigation.MODULE_DOWNLOAD_CODE:
				break;
			case Navigation.MODULE_IMAGE_CODE: 
				targetFragment = ImagesListFragment.instance(nav); 
				break;
			case Navigation.MODULE_NEWS_CODE: 
				targetFragment = NewsListFragment.instance(nav); 
				break;
			case Navigation.MODULE_SHOP_CODE:
				break;
			case Navigation.MODULE_VIDEO_CODE: 
				targetFragment = VideosListFragment.instance(nav); 
				break;
			case Navigation.MODULE_WEIBO_CODE: 
				targetFragment = WeiboFragment.instance(nav); 
				break;
			case Navigation.MODULE_WENZHENG_CODE:
				break;
			default:
				break;
			}
		}
		return targetFragment;
	}
	/**
	 * These are the codes compared against Chanel.module. The case labels above need them to be
	 * compile-time constants.
	 */
	public interface Navigation {
		// module 返回码,0-新闻 1-视频 2-下载 3-图片直播 4-商城 5-问诊 -1-微博
		public static final int MODULE_NEWS_CODE = 0;
		public static final int MODULE_VIDEO_CODE = 1;
		public static final int MODULE_DOWNLOAD_CODE = 2;
		public static final int MODULE_IMAGE_CODE = 3;
		public static final int MODULE_SHOP_CODE = 4;
		public static final int MODULE_WENZHENG_CODE = 5;
		public static final int MODULE_WEIBO_CODE = -1;
	}
}
