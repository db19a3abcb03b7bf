package com.garvaria.seekmei;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts MainActivity as the launcher does and talks to its local server over real HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void startApp() throws Exception {
		// each test has new folders: FileUtils must not reuse the last test's base path for 2 s
		Field basePath = FileUtils.class.getDeclaredField("basePath");
		basePath.setAccessible(true);
		basePath.set(null, null);
		controller = Robolectric.buildActivity(MainActivity.class);
		controller.setup();
		activity = controller.get();
	}

	@After
	public void stopApp() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/**
	 * Runs the work on another thread while this one keeps the main looper turning.
	 */
	protected static <T> T whileIdling(Callable<T> work) throws Exception {
		FutureTask<T> task = new FutureTask<T>(work);
		new Thread(task).start();
		while (!task.isDone()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		return task.get();
	}

	/**
	 * Status code, a newline, then the body.
	 */
	protected static String http(final String method, final String path, final String body) throws Exception {
		return whileIdling(new Callable<String>() {
			@Override
			public String call() throws Exception {
				HttpURLConnection c = (HttpURLConnection) new URL(AppUrls.localServerUrl + path).openConnection();
				c.setRequestMethod(method);
				c.setReadTimeout(20000);
				if (body != null) {
					c.setDoOutput(true);
					OutputStream out = c.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
				}
				InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				int b;
				while ((b = in.read()) != -1) {
					data.write(b);
				}
				return c.getResponseCode() + "\n" + data.toString("UTF-8");
			}
		});
	}

	/**
	 * POSTs the request to /localapi/ with the activity's key unless it names one.
	 */
	protected JSONObject api(String route, JSONObject request) throws Exception {
		if (!request.has("appSessionKey")) {
			request.put("appSessionKey", activity.sessionKey);
		}
		String answer = http("POST", "/localapi" + route, request.toString());
		return new JSONObject(answer.substring(answer.indexOf('\n') + 1));
	}

	protected static JSONObject json(Object... pairs) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2) {
			o.put((String) pairs[i], pairs[i + 1]);
		}
		return o;
	}

	/**
	 * The last script that the main WebView ran.
	 */
	protected String lastScript() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity.webView).getLastEvaluatedJavascript();
	}

	/**
	 * The scripts that the main WebView ran so far, as MainActivity logs them.
	 */
	protected static List<String> scripts() {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> scripts = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Garvaria.SeekMei")) {
			if (item.msg.startsWith("evaluateJavascript: ")) {
				scripts.add(item.msg.substring("evaluateJavascript: ".length()));
			}
		}
		return scripts;
	}

	/**
	 * Lets the main looper's clock and the background threads run for up to 10 s until the page's
	 * function has been called, and returns what it got.
	 */
	protected JSONObject awaitCallback(String callback) throws Exception {
		for (int i = 0; i < 500 && !String.valueOf(lastScript()).startsWith(callback + "("); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		String script = String.valueOf(lastScript());
		assertTrue(script, script.startsWith(callback + "("));
		return new JSONObject(script.substring(callback.length() + 1, script.length() - 1));
	}

	/**
	 * A host's content provider that only answers queries.
	 */
	public abstract static class Provider extends ContentProvider {
		public boolean onCreate() { return true; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
}
