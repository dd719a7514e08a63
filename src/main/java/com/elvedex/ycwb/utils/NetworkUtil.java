/*
 * Answers connectivity questions for the app. getActiveNetworkInfo asks the system
 * ConnectivityManager for the active network and hides it unless it is connected, and isUsingWIFI
 * builds on that result. getLocalIpAddress separately walks the device's network interfaces
 * looking for an address.
 */
package com.elvedex.ycwb.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkUtil {

	/** 当前可用的网络,没有网络时返回null */
	public static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that exists but is still connecting counts as none, so callers only ever see
		// null or a connected network.
		return info != null && info.isConnected() ? info : null;
	}

	/** 是否正在使用WIFI */
	public static boolean isUsingWIFI(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 本机的IP地址(第一个非回环地址) */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				for (Enumeration<InetAddress> addrs = en.nextElement().getInetAddresses(); addrs.hasMoreElements();) {
					InetAddress addr = addrs.nextElement();
					// The first non-loopback address found wins, in whatever order the interfaces
					// and addresses are enumerated, and it may be IPv4 or IPv6.
					if (!addr.isLoopbackAddress()) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// Reached when no non-loopback address exists or the enumeration fails.
		return null;
	}
}
