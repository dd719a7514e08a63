/*
 * Finds a local IPv4 address by scanning network interfaces in the order the platform lists them.
 */
package com.weibo.collection.utils;

import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkUtil {

	private static final String TAG = "NetworkUtil";

	/**
	 * 本机第一个非回环的 IPv4 地址(腾讯微博接口的 clientip)，没有时返回 null
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				for (Enumeration<InetAddress> addrs = en.nextElement().getInetAddresses(); addrs.hasMoreElements();) {
					InetAddress address = addrs.nextElement();
					// Loopback and IPv6 addresses are skipped, and the first address that passes
					// is returned even when later interfaces have others.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			// A failure while listing interfaces is logged and falls through to the null return.
			Log.e(TAG, "getLocalIpAddress : " + e);
		}
		return null;
	}
}
