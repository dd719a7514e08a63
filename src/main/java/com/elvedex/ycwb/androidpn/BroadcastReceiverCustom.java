/*
 * Handles broadcasts by first checking a user setting. It then starts the notification service
 * when a network is active, and connects or disconnects the shared XMPP manager held in Constants
 * according to connectivity.
 */
package com.elvedex.ycwb.androidpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.utils.NetworkUtil;

/**
 * Broadcast receiver that reacts to network changes by starting the
 * notification service and connecting or disconnecting the XMPP manager.
 */
public class BroadcastReceiverCustom extends BroadcastReceiver {
	
	private final String LOGTAG = L.makeLogTag(getClass());
	
	/**
	 * This is built at class load from the application instance, so that instance must exist
	 * before this class is first used.
	 */
	public static final String COM_MAXT_BROADCAST_ACTION = MaxTApplication.getInstance().getPackageName() + ".Broadcast";
	
	public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		SharedPreferences prefs = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		
		// The flag defaults to true, so broadcasts are handled unless the setting was saved as
		// false.
		if (!prefs.getBoolean("is_receive_broadcast", true)) {
			return;
		}
		
		NetworkInfo  networkInfo = NetworkUtil.getActiveNetworkInfo(context);
		
		if (networkInfo != null) {
			NotificationService.startNotificationService(context);
		}
		
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo info = conMan.getActiveNetworkInfo();
		
		if (info != null) {
			
			Log.d(LOGTAG, "Network Type  = " + info.getTypeName());
			
			Log.d(LOGTAG, "Network State = " + info.getState());
			
			// A network that is present but not connected takes neither branch, so the manager is
			// left as it is.
			if (info.isConnected()) {
				
				Log.i(LOGTAG, "Network connected");
				
				if (Constants.xmppManager != null){
					
					Constants.xmppManager.connect();
				}
			}
		} else {
			Log.e(LOGTAG, "Network unavailable");
			
			if (Constants.xmppManager != null){
				
				Constants.xmppManager.disconnect();
			}
		}
	}
	
    /**
     * 打开广播接收器
     * 
     * @param context
     */
    public static void openBroadcastReceiver(Context context) {
    	Intent intent = new Intent(COM_MAXT_BROADCAST_ACTION);
    	// Sends the package-specific action defined above to any receiver registered for it.
    	context.sendBroadcast(intent);
    }
}
