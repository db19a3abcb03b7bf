/*
 * Sends push broadcasts and share and login requests into the running app and checks what the page
 * sees afterwards. Push tests broadcast with push, then query the local API or read the last
 * script run for a registered callback. Share and login tests call api, then read the callback
 * script or the activity that MainActivity started next.
 */
package com.garvaria.seekmei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class PushShareLoginTest extends AppTest {

	/**
	 * Extras come as alternating key and value, so push("A", "k", "v") puts k=v; an odd count
	 * throws ArrayIndexOutOfBoundsException on the missing value. Idling the main looper
	 * afterwards runs the receivers before the test reads any state.
	 */
	private static void push(String action, String... extras) {
		Intent intent = new Intent(action);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bindShowsInPushInfo() throws Exception {
		push("com.baidu.android.pushservice.action.RECEIVE", "method", "bind", "appid", "a7", "userId", "u7", "channelId", "c7");
		JSONObject info = api("/sys/getpushinfo/", json());
		assertEquals("a7", info.getString("appId"));
		assertEquals("u7", info.getString("userId"));
		assertEquals("c7", info.getString("channelId"));
	}

	@Test
	public void messageReachesItsListenerAndIsKept() throws Exception {
		// With nothing received yet, the query answers FA_EMPTY_MESSAGE, so the S_OK after the
		// broadcast shows the message was stored.
		assertEquals("FA_EMPTY_MESSAGE", api("/sys/getpushmessage/", json()).getString("code"));
		assertEquals("S_OK", api("/event/addeventlistener/", json("event", "onMessage", "callback", "onMsg")).getString("code"));
		push("com.baidu.android.pushservice.action.MESSAGE", "message", "hello", "custom_content", "{}");
		String script = lastScript();
		// The script is the assertion message, so a failure shows what the callback actually got.
		assertTrue(script, script.startsWith("onMsg({") && script.contains("\"message\":\"hello\""));
		JSONObject kept = api("/sys/getpushmessage/", json());
		assertEquals("S_OK", kept.getString("code"));
		assertEquals("hello", kept.getString("message"));
		assertEquals("onMessage", kept.getString("event"));
	}

	@Test
	public void notificationClickStartsTheAppWithIt() throws Exception {
		api("/event/addeventlistener/", json("event", "onNofity", "callback", "onNotify"));
		push("com.baidu.android.pushservice.action.notification.CLICK", "title", "T", "description", "D");
		// The click broadcast only starts MainActivity; the listener's script appears once that
		// intent is handed to the running activity through newIntent.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		controller.newIntent(started);
		String script = lastScript();
		assertTrue(script, script.startsWith("onNotify({") && script.contains("\"title\":\"T\""));
		assertEquals("D", api("/sys/getpushmessage/", json()).getString("message"));
	}

	@Test
	public void listsReachableShareTargets() throws Exception {
		assertEquals("[\"qq\",\"qzone\",\"d.weibo.com\"]", api("/app/getsupportedshares/", json()).getJSONArray("var").toString());
	}

	@Test
	public void shareToQqEndsInTheStandInsError() throws Exception {
		// The share request is answered S_OK at once; its outcome comes later as the callback
		// script, with its own code and reason.
		assertEquals("S_OK", api("/app/share/", json("type", "qq", "title", "t", "url", "http://x.example", "callback", "shared")).getString("code"));
		assertEquals("shared({\"code\":\"FA_ERROR\",\"reason\":\"QQ is not installed\"})", lastScript());
	}

	@Test
	public void shareToWeiboEndsInTheDeclinedDownload() throws Exception {
		assertEquals("S_OK", api("/app/share/", json("type", "d.weibo.com", "content", "c", "callback", "shared")).getString("code"));
		Intent started = shadowOf(activity).getNextStartedActivity();
		// Building SinaWeiboShareActivity from the started intent runs it through setup, and by
		// then it has reported FA_CANCEL and is finishing.
		ActivityController<SinaWeiboShareActivity> weibo = Robolectric.buildActivity(SinaWeiboShareActivity.class, started).setup();
		assertEquals("shared({\"code\":\"FA_CANCEL\",\"reason\":\"User cancel\"})", lastScript());
		assertTrue(weibo.get().isFinishing());
	}

	@Test
	public void quickLoginEndsInTheListenersResult() throws Exception {
		assertEquals("S_OK", api("/app/quicklogin/", json("callback", "loggedIn")).getString("code"));
		assertEquals("loggedIn({\"code\":\"FA_ERROR\",\"reason\":\"QQ is not installed\"})", lastScript());
	}

	@Test
	public void shareWithWrongKeyIsRefused() throws Exception {
		assertEquals("FA_INVALID_APPSESSIONKEY", api("/app/share/", json("type", "d.weibo.com", "appSessionKey", "wrong")).getString("code"));
		// A refused key starts no activity at all.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
