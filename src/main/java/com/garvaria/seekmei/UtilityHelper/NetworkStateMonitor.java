package com.garvaria.seekmei.UtilityHelper;

import android.net.ConnectivityManager;

/**
 * Names the network type that the bridge reports: a ConnectivityManager type, or -1 when no
 * network is connected.
 */
public final class NetworkStateMonitor {
	public static String describeNetworkType(int type) {
		switch (type) {
		case -1:
			return "None";
		case ConnectivityManager.TYPE_WIFI:
			return "WIFI";
		case ConnectivityManager.TYPE_MOBILE:
			return "Mobile";
		case ConnectivityManager.TYPE_ETHERNET:
			return "Ethernet";
		default:
			return "Unknown";
		}
	}
}
