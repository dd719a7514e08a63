// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (not served by any package registry): only the
// members this app calls. The platforms are Sina Weibo, Tencent Weibo, WeChat and WeChat Moments; their
// sign-in state is kept in the app's own preferences ("sharesdk"), as the SDK keeps it on the device.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sinaweibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	private static final String[] NAMES = { SinaWeibo.NAME, TencentWeibo.NAME, Wechat.NAME, WechatMoments.NAME };

	private ShareSDK() {
	}

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(context.getApplicationContext(), name);
	}

	public static Platform[] getPlatformList(Context context) {
		Platform[] all = new Platform[NAMES.length];
		for (int i = 0; i < NAMES.length; i++) {
			all[i] = getPlatform(context, NAMES[i]);
		}
		return all;
	}
}
