package com.garvaria.seekmei;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The host for a manual try: starts MainActivity, prints the server address and the session key,
 * and keeps the main looper turning for -Dseconds (default 60) while curl talks to the API.
 * Left out of the normal test run; chosen with -Dtest=AppHost.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		System.out.println("server: " + AppUrls.localServerUrl + "/localapi/");
		long end = System.currentTimeMillis() + 1000L * Long.parseLong(System.getProperty("seconds", "60"));
		String key = null;
		while (System.currentTimeMillis() < end && !controller.get().isFinishing()) {
			if (!controller.get().sessionKey.equals(key)) {
				key = controller.get().sessionKey;
				System.out.println("appSessionKey: " + key);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		controller.pause().stop().destroy();
	}
}
