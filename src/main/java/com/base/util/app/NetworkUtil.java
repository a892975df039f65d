/*
 * Checks whether the active network is a connected Wi-Fi network.
 */
package com.base.util.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state (needs ACCESS_NETWORK_STATE).
 */
public final class NetworkUtil {

	public static boolean isWifiConnected(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// No connectivity service or no active network gives false.
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
		} catch (Exception e) {
			// Example: a SecurityException when the permission is missing is printed and gives
			// false.
			e.printStackTrace();
			return false;
		}
	}
}
