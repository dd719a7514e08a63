// Stand-in for the JPush Android SDK's cn.jpush.android.api.JPushInterface (not served by any package
// registry): only the members this app calls, as plain no-ops. It connects to no push server and
// delivers nothing by itself. A run delivers a push the way JPush does: it sends the broadcast
// "cn.jpush.android.intent.MESSAGE_RECEIVED" with the extras the receivers read
// ("cn.jpush.android.MESSAGE", "cn.jpush.android.EXTRA" with the custom JSON, "cn.jpush.android.TITLE",
// "cn.jpush.android.CONTENT_TYPE", "cn.jpush.android.PUSH_ID").
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
	}

	public static void stopPush(Context context) {
	}

	public static void resumePush(Context context) {
	}
}
