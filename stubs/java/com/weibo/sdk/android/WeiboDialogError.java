// Stand-in for the Sina Weibo Android SDK's com.weibo.sdk.android.WeiboDialogError (the app only reads getMessage()).
package com.weibo.sdk.android;

/**
 * getMessage() is always null here, unlike the SDK's.
 */
public class WeiboDialogError extends Throwable {
}
