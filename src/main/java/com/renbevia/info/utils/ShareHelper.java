/*
 * Lets the user pick a share target and hands the content to ShareActivity. share() loads
 * ShareSDK's configured platforms into the platforms field and shows their labels in a dialog,
 * with this object as the click listener. onClick maps the chosen row back to that same array and
 * passes the platform name with the stored title, text, link and images. share() must therefore
 * run before any onClick.
 */
package com.renbevia.info.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sinaweibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.renbevia.info.ui.ShareActivity;

/**
 * 分享:选择平台后在分享界面(ShareActivity)通过 ShareSDK 分享标题、文字、链接与图片
 */
public class ShareHelper implements DialogInterface.OnClickListener {

	private final Activity activity;
	private final String title;
	private final String text;
	private final String url;
	private final String imagePath;
	private final String imageUrl;
	/**
	 * Filled by share() and indexed by the dialog's row position, so row i always means
	 * platforms[i].
	 */
	private Platform[] platforms = null;

	public ShareHelper(Activity activity, String title, String text, String url, String imagePath, String imageUrl) {
		this.activity = activity;
		this.title = title;
		this.text = text;
		this.url = url;
		this.imagePath = imagePath;
		this.imageUrl = imageUrl;
	}

	/** 只有文字与图片的分享 */
	public ShareHelper(Activity activity, String text, String imagePath) {
		// Title, link and image URL stay null, so share() shows its dialog with no title.
		this(activity, null, text, null, imagePath, null);
	}

	/** 平台名对应的条目(显示名) */
	public static SharePlatformItem getPlatformItem(String name) {
		// Names other than the four known platforms fall through unchanged, so they are shown by
		// their raw ShareSDK name.
		String label = name;
		if (SinaWeibo.NAME.equals(name)) {
			label = "新浪微博";
		} else if (TencentWeibo.NAME.equals(name)) {
			label = "腾讯微博";
		} else if (Wechat.NAME.equals(name)) {
			label = "微信好友";
		} else if (WechatMoments.NAME.equals(name)) {
			label = "微信朋友圈";
		}
		return new SharePlatformItem(name, label);
	}

	/** 弹出平台列表 */
	public void share() {
		platforms = ShareSDK.getPlatformList(activity);
		String[] labels = new String[platforms.length];
		for (int i = 0; i < platforms.length; i++) {
			labels[i] = getPlatformItem(platforms[i].getName()).label;
		}
		new AlertDialog.Builder(activity).setTitle(title).setItems(labels, this).show();
	}

	/** 选中平台后打开分享界面(编辑文字后分享) */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		ShareActivity.start(activity, platforms[which].getName(), title, text, url, imagePath, imageUrl);
	}
}
