// Stand-in for the Baidu push SDK's FrontiaApplication: there is no push service to start here; pushes arrive as local broadcasts (see FrontiaPushMessageReceiver).
package com.baidu.frontia;

import android.content.Context;

public class FrontiaApplication {

	/**
	 * Nothing to start: a broadcast sent on this device stands for a push, and the manifest
	 * already routes it to the app's receiver.
	 */
	public static void initFrontiaApplication(Context context) {
	}
}
