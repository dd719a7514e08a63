// Stand-in for ShareSDK's cn.sharesdk.wechat.moments.WechatMoments: the platform's name, as the app compares it.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
