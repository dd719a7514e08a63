// Stand-in for ShareSDK's cn.sharesdk.tencent.weibo.TencentWeibo: the platform's name, as the app compares it, and its share parameters.
package cn.sharesdk.tencent.weibo;

public class TencentWeibo {
	public static final String NAME = "TencentWeibo";

	public static class ShareParams extends cn.sharesdk.framework.Platform.ShareParams {
	}
}
