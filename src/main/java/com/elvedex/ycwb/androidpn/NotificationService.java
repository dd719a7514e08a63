/*
 * Long-running service that owns the XmppManager. onCreate builds the manager and registers the
 * screen on/off receiver, each start asks the manager to connect, and onDestroy unregisters the
 * receiver and disconnects.
 */
package com.elvedex.ycwb.androidpn;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.elvedex.ycwb.debug.L;

/**
 * 推送服务: 持有XmppManager并连接服务器;注册亮屏/暗屏广播以驱动暗屏时的心跳.
 */
public class NotificationService extends Service {

	private static final String LOGTAG = L.makeLogTag(NotificationService.class);

	private XmppManager mXmppManager;

	// 亮屏/暗屏广播只能在运行时注册
	private final ScreenReceiver mScreenReceiver = new ScreenReceiver();

	/**
	 * Every call reaches onStartCommand and queues another connect, which does nothing once the
	 * manager is logged in.
	 */
	public static void startNotificationService(Context context) {
		context.startService(new Intent(context, NotificationService.class));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		L.d(LOGTAG, "onCreate");
		mXmppManager = new XmppManager(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mScreenReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mXmppManager.connect();
		// The service is sticky, so the system restarts it after killing it and the connection is
		// made again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		L.d(LOGTAG, "onDestroy");
		// The receiver is unregistered here because it was registered in onCreate, and the two
		// calls must stay paired.
		unregisterReceiver(mScreenReceiver);
		mXmppManager.disconnect();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
