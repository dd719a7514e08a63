// Stand-in for the Baidu Mobile Statistics SDK (com.baidu.mobstat, not served by any package registry): only the members this app calls.
// Analytics are not sent anywhere in this build, so every call does nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	private StatService() {
	}

	/** Page start (KFragmentActivity.onResume, IActivity, IFragmentActivity). */
	public static void onResume(Context context) {
	}

	/** Page end (KFragmentActivity.onPause, IActivity, IFragmentActivity). */
	public static void onPause(Context context) {
	}

	/** Custom event (ContentNewsFragment: the ad page count). */
	public static void onEvent(Context context, String eventId, String label) {
	}
}
