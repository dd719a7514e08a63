// Stand-in for ShareSDK's cn.sharesdk.sinaweibo.SinaWeibo: the platform's name, as the app compares it.
package cn.sharesdk.sinaweibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
