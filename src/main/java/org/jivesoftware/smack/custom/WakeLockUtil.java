/*
 * Creates the wake lock on the first call and reuses it after that; the method is synchronized so
 * two callers at once cannot create two locks.
 */
package org.jivesoftware.smack.custom;

import android.content.Context;
import android.os.PowerManager;

/**
 * 休眠(暗屏)时心跳用的唤醒锁,整个进程共用一把.
 */
public class WakeLockUtil {

	private static PowerManager.WakeLock sWakeLock = null;

	public static synchronized void acquireWakeLock(Context context) {
		if (sWakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ycwb:heartbeat");
			// 不计数:多次心跳只持有一把锁
			sWakeLock.setReferenceCounted(false);
		}
		// Every call acquires, but with counting off a single release frees the lock.
		sWakeLock.acquire();
	}
}
