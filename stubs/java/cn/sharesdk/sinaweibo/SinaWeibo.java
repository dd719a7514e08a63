// Stand-in for ShareSDK's cn.sharesdk.sinaweibo.SinaWeibo: the platform's name, as the app compares it, and its share parameters.
package cn.sharesdk.sinaweibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";

	public static class ShareParams extends cn.sharesdk.framework.Platform.ShareParams {
	}
}
