/*
 * Handles the keep-alive alarm. When a network is active and the shared XMPP manager exists, it
 * takes a wake lock if the device is marked dormant, then starts the connection's keep-alive
 * thread.
 */
package com.elvedex.ycwb.androidpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.elvedex.ycwb.utils.NetworkUtil;

import org.jivesoftware.smack.custom.Dormant;
import org.jivesoftware.smack.custom.WakeLockUtil;

public class HeartActionBroadCastReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {   
		
		NetworkInfo info = NetworkUtil.getActiveNetworkInfo(context);
		
		if (info != null) {
			
			if (Constants.xmppManager != null) {
				
				try {
					
					if (Dormant.isDormant) {
						
						//acquire wake lock
						
						WakeLockUtil.acquireWakeLock(context);
					}
					
					Constants.xmppManager.getConnection().startKeepAliveThread(Constants.xmppManager);
					
				} catch (Exception e) {
					
					// Any failure is only printed, and the next alarm tries again.
					e.printStackTrace();
				}
			}
		}
	}
}
