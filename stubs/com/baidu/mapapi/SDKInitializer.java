// Stand-in for the Baidu map SDK's SDKInitializer: keeps the application context that the map stand-ins' services (GeoCoder) hand on to Android with.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context appContext;

	public static void initialize(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * The context given to initialize, or null before it ran.
	 */
	public static Context getContext() {
		return appContext;
	}
}
