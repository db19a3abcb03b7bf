/*
 * Tests the local API's file, settings, network, device and error routes over HTTP, plus the
 * resource server and session key refresh. File tests write through the API and check the result
 * both in answers and on disk under the folders FileUtils reports. Each request carries the
 * activity's current session key unless the test names another.
 */
package com.garvaria.seekmei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;

public class LocalApiTest extends AppTest {

	@Test
	public void writesAndReadsFilesInBothRoots() throws Exception {
		// rootType WEB resolves paths under the web cache folder, as the disk check below
		// confirms.
		assertEquals("S_OK", api("/fs/write/", json("path", "a/b.txt", "content", "hello", "rootType", "WEB")).getString("code"));
		assertEquals("hello", api("/fs/read/", json("path", "a/b.txt", "rootType", "WEB")).getJSONObject("var").getString("content"));
		assertTrue(new File(FileUtils.getWebCacheDir(), "a/b.txt").isFile());

		// With contentType BASE64 the content is decoded before writing, so the STORAGE file holds
		// 3 bytes.
		assertEquals("S_OK", api("/fs/write/", json("path", "c.bin", "content", "AAEC", "contentType", "BASE64", "rootType", "STORAGE")).getString("code"));
		assertEquals(3, new File(FileUtils.getWebStorageDir(), "c.bin").length());
		JSONObject read = api("/fs/read/", json("path", "c.bin", "contentType", "BASE64", "rootType", "STORAGE")).getJSONObject("var");
		// Reading back as BASE64 gives the same text; trim drops whitespace around the encoded
		// text.
		assertEquals("AAEC", read.getString("content").trim());
		assertEquals(3, read.getLong("fileSize"));
	}

	@Test
	public void managesDirectories() throws Exception {
		assertEquals("S_OK", api("/fs/makedir/", json("path", "d/e", "rootType", "WEB")).getString("code"));
		api("/fs/write/", json("path", "d/f.txt", "content", "x", "rootType", "WEB"));
		String names = api("/fs/readdir/", json("path", "d", "rootType", "WEB")).getJSONArray("var").toString();
		// The listing holds exactly the folder "e" and the file "f.txt", two entries.
		assertTrue(names, names.contains("\"e\"") && names.contains("\"f.txt\"") && names.split(",").length == 2);
		assertEquals("true", api("/fs/exist/", json("path", "d/f.txt", "rootType", "WEB")).getString("var"));
		// An exist request without rootType finds the same file.
		assertEquals("true", api("/fs/exist/", json("path", "d/f.txt")).getString("var"));

		JSONObject status = api("/fs/status/", json("path", "d/f.txt", "rootType", "WEB")).getJSONObject("var");
		// Status reports type 1 for a file and type 2 for a folder, and the size in bytes.
		assertEquals(1, status.getInt("type"));
		assertEquals(1, status.getLong("size"));
		long modified = new File(FileUtils.getWebCacheDir(), "d/f.txt").lastModified();
		// mtime is the file's last-modified time formatted in local time to the second.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(modified)), status.getString("mtime"));
		assertEquals(2, api("/fs/status/", json("path", "d", "rootType", "WEB")).getJSONObject("var").getInt("type"));

		assertEquals("S_OK", api("/fs/deletefile/", json("path", "d/f.txt", "rootType", "WEB")).getString("code"));
		assertEquals("false", api("/fs/exist/", json("path", "d/f.txt", "rootType", "WEB")).getString("var"));
		// Status on a deleted path fails with FA_FILE_NOT_EXIST.
		assertEquals("FA_FILE_NOT_EXIST", api("/fs/status/", json("path", "d/f.txt", "rootType", "WEB")).getString("code"));
	}

	@Test
	public void keepsSettings() throws Exception {
		assertEquals("FA_KEY_NOT_EXIST", api("/setting/get/", json("key", "user/name")).getString("code"));
		// A key set as "/user/name/" is found as "user/name", so slashes at the ends do not
		// matter. The value comes back at the top level, not in "var".
		assertEquals("S_OK", api("/setting/set/", json("key", "/user/name/", "value", "mei")).getString("code"));
		JSONObject got = api("/setting/get/", json("key", "user/name"));
		assertEquals("S_OK", got.getString("code"));
		assertEquals("mei", got.getString("value"));
	}

	@Test
	public void reportsDeviceAndNetwork() throws Exception {
		JSONObject net = api("/net/status/", json());
		assertEquals("S_OK", net.getString("code"));
		// The test device's network is reported as Mobile.
		assertEquals("Mobile", net.getJSONObject("var").getString("type"));
		assertEquals("LOCAL", api("/network/check/", json()).getJSONObject("var").getString("webPath"));

		JSONObject info = api("/sys/getlocalinfo/", json()).getJSONObject("var");
		assertEquals("Android", info.getString("systemName"));
		assertEquals("1.0", info.getString("appVersion"));
		assertTrue(info.getInt("screenWidth") > 0);

		assertEquals("S_OK", api("/app/setstatusbarcolor/", json("color", "#ff0000")).getString("code"));
	}

	@Test
	public void exitFinishesTheActivity() throws Exception {
		assertEquals("S_OK", api("/sys/exitprogram/", json()).getString("code"));
		// Finishing happens after the answer, so the test polls for up to 3 s of real time.
		long end = System.currentTimeMillis() + 3000;
		while (!activity.isFinishing() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue(activity.isFinishing());
	}

	@Test
	public void servesTheStartPage() throws Exception {
		String page = http("GET", "/localResource/start.html", null);
		assertTrue(page.startsWith("200\n"));
		assertTrue(page.contains("location.replace"));
		// An unknown resource gets a 404, and the WebView's loaded URL shows that the start page
		// was opened.
		assertTrue(http("GET", "/localResource/missing.html", null).startsWith("404\n"));
		assertTrue(shadowOf(activity.webView).getLastLoadedUrl().startsWith(AppUrls.localServerUrl + "/localResource/start.html"));
	}

	@Test
	public void answersRequestErrors() throws Exception {
		assertEquals("FA_INVALID_APPSESSIONKEY", api("/fs/read/", json("path", "x", "appSessionKey", "wrong")).getString("code"));
		assertEquals("FA_API_NOT_EXIST", api("/no/such/", json()).getString("code"));
		// http puts a three-digit status and a newline before the body, so substring(4) leaves the
		// JSON answer to a body that is not JSON.
		assertEquals("FA_EMPTY_JSON", new JSONObject(http("POST", "/localapi/fs/read/", "not json").substring(4)).getString("code"));
		// A path climbing out of the root is refused, and nothing is written there.
		assertEquals("FA_INVALID_PATH", api("/fs/write/", json("path", "../../escape.txt", "content", "x")).getString("code"));
		assertFalse(new File(FileUtils.getWebStorageDir(), "../../escape.txt").exists());
		// An empty event name is refused as an invalid parameter.
		assertEquals("FA_INVALID_PARAMETER", api("/event/addeventlistener/", json("event", "", "callback", "f")).getString("code"));
	}

	@Test
	public void refreshingTheSessionKeyRetiresTheOldOne() throws Exception {
		final String old = activity.sessionKey;
		// The refresh runs on another thread while this one keeps the main looper turning, so its
		// main-thread work can finish.
		whileIdling(new java.util.concurrent.Callable<Void>() {
			@Override
			public Void call() {
				new SessionRefreshTask(activity).run();
				return null;
			}
		});
		assertFalse(old.equals(activity.sessionKey));
		String script = "window[\"appSessionKey\"]=\"" + activity.sessionKey + "\"";
		// The new key reaches the page as a global assigned by script.
		assertEquals(script, lastScript());
		// MainActivity's log lines reach seekmei.log in the log folder from LogWriter's thread
		File log = new File(FileUtils.resolvePath("log"), "seekmei.log");
		String line = " Garvaria.SeekMei | evaluateJavascript: " + script + "\n", text = "";
		// Polls up to 100 times at 20 ms, about 2 s, for the line to appear in the log file.
		for (int i = 0; i < 100 && !text.contains(line); i++) {
			Thread.sleep(20);
			text = log.isFile() ? new String(FileUtils.readBytes(log.getPath()), "UTF-8") : "";
		}
		assertTrue(text, text.contains(line));
		// The old key is refused, while the new one works and reaches the settings lookup.
		assertEquals("FA_INVALID_APPSESSIONKEY", api("/setting/get/", json("key", "k", "appSessionKey", old)).getString("code"));
		assertEquals("FA_KEY_NOT_EXIST", api("/setting/get/", json("key", "k")).getString("code"));
	}
}
