/*
 * Runs downloads, plain requests and uploads through the local API against an HttpServer on a free
 * loopback port, then reads the progress callbacks the page gets. The server picks its answer by
 * path: /text and /up return short bodies, /missing gives a 404, /slow sends FILE at 1 KB a
 * second, /hold waits for the latch, and any other path gets FILE at once. calls polls the scripts
 * run so far until the last call is final. stopServer opens the latch before stopping so that held
 * handlers can return.
 */
package com.garvaria.seekmei;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TransferTest extends AppTest {
	/**
	 * Byte i holds i truncated to a byte, so index 300 holds 44; the 5000 bytes make five
	 * 1024-byte chunks, the last one of 904.
	 */
	static final byte[] FILE = new byte[5000];
	static {
		for (int i = 0; i < FILE.length; i++) {
			FILE[i] = (byte) i;
		}
	}

	HttpServer server;
	String base;
	/**
	 * Requests to /slow or /hold, counted so a test can wait for one to arrive and can see that a
	 * cancelled task made no second one.
	 */
	final AtomicInteger slowHits = new AtomicInteger();
	final CountDownLatch held = new CountDownLatch(1);
	/**
	 * Holds the last request body; it is written on a server thread and read by the test thread,
	 * hence volatile.
	 */
	volatile String uploaded;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool keeps a held /hold request from blocking the other requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				String path = ex.getRequestURI().getPath();
				ByteArrayOutputStream in = new ByteArrayOutputStream();
				InputStream body = ex.getRequestBody();
				for (int b; (b = body.read()) != -1;) {
					in.write(b);
				}
				// ISO-8859-1 maps each byte to one char, so FILE can be found in the body as a
				// string.
				uploaded = in.toString("ISO-8859-1");
				byte[] out = path.equals("/text") ? "hello page".getBytes() : path.equals("/up") ? "{\"saved\":1}".getBytes() : FILE;
				if (path.equals("/slow") || path.equals("/hold")) {
					slowHits.incrementAndGet();
				}
				try {
					// /hold answers only when the server stops, /slow sends 1 KB a second
					if (path.equals("/hold")) {
						held.await();
					}
					// A 404 with length -1 sends no body; a 200 declares the exact length.
					ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, path.equals("/missing") ? -1 : out.length);
					// Flushing each 1024-byte chunk lets the client see progress between chunks.
					// /slow sleeps a second before each chunk after the first, about four seconds
					// for FILE.
					for (int at = 0; at < out.length && !path.equals("/missing"); at += 1024) {
						if (path.equals("/slow") && at > 0) {
							Thread.sleep(1000);
						}
						ex.getResponseBody().write(out, at, Math.min(1024, out.length - at));
						ex.getResponseBody().flush();
					}
				} catch (InterruptedException e) {
				} finally {
					ex.close();
				}
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		held.countDown();
		server.stop(0);
	}

	List<JSONObject> calls(String fn) throws Exception {
		return calls(fn, 100);
	}

	/**
	 * What the page's function fn was given so far, waiting up to 10 s for a call with the progress
	 * or an error.
	 */
	List<JSONObject> calls(String fn, int progress) throws Exception {
		// Each pass rebuilds the list from every script so far, parsing the text between fn( and
		// the last character. It stops when the last call's progress reaches the target or its
		// errorCode is not 0; for 100, that call must also equal lastScript. Every matching call
		// needs progress and errorCode, or getInt throws.
		List<JSONObject> calls = new ArrayList<JSONObject>();
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			calls.clear();
			for (String script : scripts()) {
				if (script.startsWith(fn + "(")) {
					calls.add(new JSONObject(script.substring(fn.length() + 1, script.length() - 1)));
				}
			}
			JSONObject last = calls.isEmpty() ? null : calls.get(calls.size() - 1);
			// at 100 the script must also have reached the WebView
			if (last != null && (last.getInt("progress") >= progress || last.getInt("errorCode") != 0)
					&& (progress < 100 || (fn + "(" + last + ")").equals(lastScript()))) {
				return calls;
			}
			Thread.sleep(20);
		}
		throw new AssertionError(fn + " got " + calls);
	}

	/**
	 * Throws on an empty list, but calls never returns an empty one.
	 */
	static JSONObject last(List<JSONObject> calls) {
		return calls.get(calls.size() - 1);
	}

	@Test
	public void downloadsIntoBothRoots() throws Exception {
		// no rootType is the web folder
		String[] roots = {null, "WEB", "STORAGE"};
		for (String root : roots) {
			// Each root gets its own callback ("gotnull", "gotWEB" and "gotSTORAGE"), so calls
			// from an earlier pass never match.
			String fn = "got" + root;
			JSONObject answer = api("/http/download/", json("url", base + "/file", "path", "/dl/a.bin", "rootType", root, "callback", fn));
			assertEquals("S_OK", answer.getString("code"));
			List<JSONObject> calls = calls(fn);
			// More than one call, with the first below 100, shows that progress came in steps.
			assertTrue(calls.toString(), calls.size() > 1 && calls.get(0).getInt("progress") < 100);
			JSONObject done = last(calls);
			assertEquals(100, done.getInt("progress"));
			assertEquals(0, done.getInt("errorCode"));
			assertEquals(answer.getJSONObject("var").getString("taskId"), done.getString("taskId"));
			// A missing rootType reads back from WEB, and the path without its leading slash names
			// the same file.
			String content = api("/fs/read/", json("path", "dl/a.bin", "rootType", root == null ? "WEB" : root, "contentType", "BASE64")).getJSONObject("var").getString("content");
			assertArrayEquals(FILE, Base64.decode(content, Base64.DEFAULT));
		}
	}

	@Test
	public void finalizingAnEndedDownloaderKeepsTheNextDownloadToItsPath() throws Exception {
		api("/http/download/", json("url", base + "/file", "path", "dl/a.bin", "callback", "first"));
		calls("first");
		api("/http/download/", json("url", base + "/slow", "path", "dl/a.bin", "callback", "second"));
		// The first 1024 of the 5000 bytes is about 20, while the rest is still coming.
		calls("second", 20);
		// Collecting and finalizing the first, ended downloader must not disturb the second
		// download to the same path.
		System.gc();
		System.runFinalization();
		assertEquals(0, last(calls("second")).getInt("errorCode"));
		String content = api("/fs/read/", json("path", "dl/a.bin", "rootType", "WEB", "contentType", "BASE64")).getJSONObject("var").getString("content");
		assertArrayEquals(FILE, Base64.decode(content, Base64.DEFAULT));
	}

	@Test
	public void failedDownloadsReportAndLeaveNoTempFile() throws Exception {
		assertEquals("S_OK", api("/http/download/", json("url", base + "/missing", "path", "m.bin", "rootType", "WEB", "callback", "miss")).getString("code"));
		assertTrue(last(calls("miss")).getInt("errorCode") != 0);
		// Neither the .tmp file nor the target is left in the web cache folder.
		assertFalse(new File(FileUtils.getWebCacheDir(), "m.bin.tmp").exists());
		assertFalse(new File(FileUtils.getWebCacheDir(), "m.bin").exists());
		// A download without url and a request without url are both refused as invalid.
		assertEquals("FA_INVALID_PARAMETER", api("/http/download/", json("path", "m.bin")).getString("code"));
		assertEquals("FA_INVALID_PARAMETER", api("/http/request/", json("callback", "f")).getString("code"));
	}

	@Test
	public void cancelStopsADownload() throws Exception {
		String taskId = api("/http/download/", json("url", base + "/slow", "path", "s.bin", "rootType", "WEB", "callback", "slow")).getJSONObject("var").getString("taskId");
		calls("slow", 20);
		assertEquals("S_OK", api("/http/download/", json("action", "cancel", "taskId", taskId)).getString("code"));
		// A target of 0 returns on any call, so this reads the progress right after cancelling.
		int progress = last(calls("slow", 0)).getInt("progress");
		// 1.5 s covers the next one-second chunk, so a running download would have reported more;
		// a single server hit shows there was no retry.
		Thread.sleep(1500);
		assertEquals(1, slowHits.get());
		assertTrue(progress < 100);
		assertEquals(progress, last(calls("slow", 0)).getInt("progress"));
		assertFalse(new File(FileUtils.getWebCacheDir(), "s.bin").exists());
		assertFalse(new File(FileUtils.getWebCacheDir(), "s.bin.tmp").exists());
	}

	@Test
	public void requestGivesTheBodyInData() throws Exception {
		assertEquals("S_OK", api("/http/request/", json("url", base + "/text", "callback", "page")).getString("code"));
		JSONObject done = last(calls("page"));
		assertEquals(0, done.getInt("errorCode"));
		// The response body comes back as text under response.data.
		assertEquals("hello page", done.getJSONObject("response").getString("data"));
	}

	@Test
	public void uploadsAFileWithFormFields() throws Exception {
		File file = new File(FileUtils.getWebStorageDir(), "up.bin");
		FileUtils.writeBytes(file.getPath(), FILE);
		JSONObject answer = api("/http/postform/", json("action", "upload", "url", base + "/up", "file", file.getPath(), "fileFormName", "photo", "forms", json("title", "hi"), "callback", "sent"));
		assertEquals("S_OK", answer.getString("code"));
		JSONObject done = last(calls("sent"));
		assertEquals(100, done.getInt("progress"));
		assertEquals(0, done.getInt("errorCode"));
		assertEquals(1, done.getJSONObject("response").getInt("saved"));
		// Here var is a JSON string that must be parsed again, unlike the download answer, where
		// it is an object.
		assertEquals(new JSONObject(answer.getString("var")).getString("taskId"), done.getString("taskId"));
		// The multipart body carries the form field, the file part named by fileFormName with its
		// file name, and FILE's bytes, but no fileFormName field.
		assertTrue(uploaded.contains("name=\"title\"\r\n\r\nhi\r\n"));
		assertTrue(uploaded.contains("name=\"photo\"; filename=\"up.bin\""));
		assertTrue(uploaded.contains(new String(FILE, "ISO-8859-1")));
		assertFalse(uploaded.contains("fileFormName"));
	}

	@Test
	public void uploadCancelAndErrors() throws Exception {
		File file = new File(FileUtils.getWebStorageDir(), "up.bin");
		FileUtils.writeBytes(file.getPath(), FILE);
		File outside = new File(activity.getFilesDir(), "up.bin");
		FileUtils.writeBytes(outside.getPath(), FILE);
		// A file outside the web storage folder is refused with FA_INVALID_PATH.
		assertEquals("FA_INVALID_PATH", api("/http/postform/", json("action", "upload", "url", base + "/up", "file", outside.getPath(), "fileFormName", "f", "forms", json(), "callback", "out")).getString("code"));
		assertEquals("FA_INVALID_PARAMETER", api("/http/postform/", json("action", "upload", "url", base + "/up", "file", file.getPath(), "callback", "none")).getString("code"));
		// /hold keeps the upload open until the server stops, so the cancel finds the task still
		// running.
		JSONObject answer = api("/http/postform/", json("action", "upload", "url", base + "/hold", "file", file.getPath(), "fileFormName", "f", "forms", json(), "callback", "cut"));
		String taskId = new JSONObject(answer.getString("var")).getString("taskId");
		// Up to 500 waits of 20 ms, 10 s in all, for the server to see the upload.
		for (int i = 0; i < 500 && slowHits.get() == 0; i++) {
			Thread.sleep(20);
		}
		assertEquals(1, slowHits.get());
		assertEquals("S_OK", api("/http/postform/", json("action", "cancel", "taskId", taskId)).getString("code"));
		// A cancelled task is gone, so cancelling it again gives FA_TASK_NOTFOUND.
		assertEquals("FA_TASK_NOTFOUND", api("/http/postform/", json("action", "cancel", "taskId", taskId)).getString("code"));
		assertEquals("FA_UNKNOWN_ACTION", api("/http/postform/", json("action", "send")).getString("code"));
	}
}
