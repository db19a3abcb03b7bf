/*
 * Tests the local API's audio routes over real HTTP, with Robolectric's media shadows supplying
 * what a device would report. hostKnows registers a duration for a path with both the metadata
 * retriever and the player, and clip writes a 64-byte file and registers it. audio posts a command
 * to /av/audiomsg/. Recording goes through recordstart and recordstop with a taskId. Playback
 * reports its end or failure by calling the page function named in "callback", which awaitCallback
 * waits for. The URL tests serve clips from a throwaway HttpServer on a free local port.
 */
package com.garvaria.seekmei;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;

import com.garvaria.seekmei.UtilityHelper.TokenRegistry;
import com.garvaria.seekmei.UtilityHelper.audio.AudioItem;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

public class AudioTest extends AppTest {

	/**
	 * What the device's media framework would find in the file: its length for the retriever and
	 * the player.
	 */
	private static MediaInfo hostKnows(String path, int ms) {
		// The retriever hands back metadata as strings, so the duration is registered as text
		// under the file's absolute path.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
		// Robolectric's MediaInfo takes the duration and a preparation delay; with a delay of 0,
		// prepare finishes at once.
		MediaInfo info = new MediaInfo(ms, 0);
		// The player finds this info by data source, so the path here must equal the one the app
		// later passes to setDataSource.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
		return info;
	}

	private static String clip(String name, int ms) {
		// The clip is placed in the app's temp folder, which is new for each test because AppTest
		// clears FileUtils' base path.
		String path = new File(FileUtils.getTmpDir(), name).getAbsolutePath();
		FileUtils.writeBytes(path, new byte[64]);
		hostKnows(path, ms);
		return path;
	}

	private JSONObject audio(Object... fields) throws Exception {
		return api("/av/audiomsg/", json(fields));
	}

	@Test
	public void recordsAClip() throws Exception {
		// recordstart answers with the new task's id in "var".
		String taskId = audio("cmd", "recordstart").getJSONObject("var").getString("taskId");
		// the microphone fills the file that the recorder writes
		String path = ((AudioItem) TokenRegistry.find(taskId).first).getFilePath();
		FileUtils.writeBytes(path, new byte[64]);
		// Without a registered duration the retriever has nothing to report; 1500 here must come
		// back as "duration" on stop.
		hostKnows(path, 1500);
		JSONObject stop = audio("cmd", "recordstop", "taskId", taskId);
		assertEquals("S_OK", stop.getString("code"));
		assertEquals(path, stop.getJSONObject("var").getString("path"));
		assertEquals(1500, stop.getJSONObject("var").getLong("duration"));
		// A task is gone after its first stop, so stopping it again finds nothing.
		assertEquals("FA_TASK_NOT_FOUND", audio("cmd", "recordstop", "taskId", taskId).getString("code"));

		taskId = audio("cmd", "recordstart").getJSONObject("var").getString("taskId");
		// This file gets only 32 bytes and no registered duration, and stopping it must fail as
		// invalid audio.
		FileUtils.writeBytes(((AudioItem) TokenRegistry.find(taskId).first).getFilePath(), new byte[32]);
		assertEquals("FA_INVALID_AUDIO_DATA", audio("cmd", "recordstop", "taskId", taskId).getString("code"));
	}

	/**
	 * A microphone that the device refuses, or that stops before it got any sound.
	 */
	@Implements(MediaRecorder.class)
	public static class Mic extends ShadowMediaRecorder {
		/**
		 * Static, because the shadow is created per recorder while the test has to set and read
		 * these values. Both keep their values across tests, so the test resets them before use.
		 */
		static boolean refused;
		static int released;

		@Implementation
		protected void prepare() {
			// Makes prepare fail the way a device that refuses the microphone would.
			if (refused) {
				throw new IllegalStateException("refused");
			}
		}

		@Implementation
		protected void stop() {
			// Every stop fails, standing for a recording that ended before any sound was captured.
			throw new RuntimeException("stop failed");
		}

		@Implementation
		protected void release() {
			// Counts releases so the test can check that the recorder is freed on each failure
			// path.
			released++;
		}
	}

	@Test
	@Config(shadows = Mic.class)
	public void releasesTheMicrophoneWhenRecordingFails() throws Exception {
		Mic.refused = true;
		Mic.released = 0;
		// A refused prepare must fail the start and still release the recorder once.
		assertEquals("FA_START_RECORD_ERROR", audio("cmd", "recordstart").getString("code"));
		assertEquals(1, Mic.released);
		Mic.refused = false;
		String taskId = audio("cmd", "recordstart").getJSONObject("var").getString("taskId");
		// With prepare allowed, the start works but the throwing stop makes the result invalid,
		// and the release count must reach 2.
		assertEquals("FA_INVALID_AUDIO_DATA", audio("cmd", "recordstop", "taskId", taskId).getString("code"));
		assertEquals(2, Mic.released);
	}

	@Test
	public void reportsTheEndOfPlaybackAndPlayerErrors() throws Exception {
		JSONObject play = audio("cmd", "play", "path", clip("a.amr", 800), "callback", "onEnd");
		assertEquals("S_OK", play.getString("code"));
		// awaitCallback advances the main looper's clock, so the 800 ms clip reaches its end
		// without waiting 800 ms of real time.
		JSONObject got = awaitCallback("onEnd");
		assertEquals("play_ok", got.getString("op"));
		assertEquals(play.getJSONObject("var").getString("taskId"), got.getString("taskId"));
		// A clip that plays to the end reports errorCode 0 together with the taskId that play
		// returned.
		assertEquals(0, got.getInt("errorCode"));

		String broken = clip("b.amr", 800);
		// Robolectric raises a player error with what=1 and extra=0 when playback reaches 300 ms
		// into the 800 ms clip.
		ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(broken)).scheduleErrorAtOffset(300, 1, 0);
		audio("cmd", "play", "path", broken, "callback", "onBroken");
		got = awaitCallback("onBroken");
		assertEquals("play_failed", got.getString("op"));
		assertEquals(-4, got.getInt("errorCode"));
		// the failed player reports nothing more
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After two more seconds of clock the last script is still the failure call, so no
		// end-of-playback report follows the error.
		assertEquals("onBroken(" + got + ")", lastScript());
	}

	@Test
	public void fetchesAndPlaysUrls() throws Exception {
		// Port 0 lets the system choose a free port, which is read back from getAddress.
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// Any URL containing "missing" gets a 404 with length -1, meaning no body. Every
				// other URL gets 64 zero bytes with a fixed length.
				boolean found = !exchange.getRequestURI().toString().contains("missing");
				exchange.sendResponseHeaders(found ? 200 : 404, found ? 64 : -1);
				exchange.getResponseBody().write(found ? new byte[64] : new byte[0]);
				exchange.close();
			}
		});
		site.start();
		try {
			String base = "http://127.0.0.1:" + site.getAddress().getPort();
			File plain = new File(FileUtils.getTmpDir(), "c.amr");
			File query = new File(FileUtils.getTmpDir(), "d.amr");
			// Durations are registered before the download, at the paths the download is expected
			// to land on.
			hostKnows(plain.getAbsolutePath(), 500);
			hostKnows(query.getAbsolutePath(), 500);

			assertEquals("S_OK", audio("cmd", "play", "url", base + "/c.amr", "callback", "onPlain").getString("code"));
			assertEquals("play_ok", awaitCallback("onPlain").getString("op"));
			// The download of /c.amr is saved as c.amr in the temp folder, named after the last
			// path segment.
			assertEquals(64, plain.length());

			audio("cmd", "play", "url", base + "/get?f=d.amr&v=1", "callback", "onQuery");
			assertEquals("play_ok", awaitCallback("onQuery").getString("op"));
			// For /get?f=d.amr&v=1 the file is saved under the name taken from the query, d.amr,
			// not from the path.
			assertEquals(64, query.length());

			audio("cmd", "play", "url", base + "/missing.amr", "callback", "onMissing");
			JSONObject got = awaitCallback("onMissing");
			assertEquals("play_failed", got.getString("op"));
			// A 404 download fails the play with errorCode -5, which differs from the -4 reported
			// for a player error.
			assertEquals(-5, got.getInt("errorCode"));

			File broken = new File(FileUtils.getTmpDir(), "f.amr");
			// The player throws IOException on setDataSource for f.amr, so the download works but
			// playback cannot start.
			ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getAbsolutePath()), new IOException("not audio"));
			audio("cmd", "play", "url", base + "/f.amr", "callback", "onBroken");
			got = awaitCallback("onBroken");
			assertEquals("play_failed", got.getString("op"));
			assertEquals(-4, got.getInt("errorCode"));

			// a URL that names no clip is kept under a name of its own
			ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(500, 0));
			audio("cmd", "play", "url", base + "/get?id=7", "callback", "onNameless");
			assertEquals("play_ok", awaitCallback("onNameless").getString("op"));
		} finally {
			// Stops the server with no delay, even when an assertion has failed.
			site.stop(0);
		}
	}

	@Test
	public void stopsPlaybackAndRefusesUnknownCommands() throws Exception {
		String taskId = audio("cmd", "play", "path", clip("e.amr", 5000), "callback", "onLong").getJSONObject("var").getString("taskId");
		assertEquals("S_OK", audio("cmd", "stop", "taskId", taskId).getString("code"));
		// The clip is 5000 ms long, so 10 s of clock would have ended it had the stop not taken
		// effect.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertFalse(String.valueOf(lastScript()).startsWith("onLong("));
		// A stopped task is removed, so a second stop finds nothing.
		assertEquals("FA_TASK_NOT_FOUND", audio("cmd", "stop", "taskId", taskId).getString("code"));
		assertEquals("FA_NOT_SUPPORTED_CMD", audio("cmd", "rewind").getString("code"));
	}

	@Test
	public void playsSoundFiles() throws Exception {
		// A one-element array, so the anonymous listener can pass out the shadow of the player it
		// sees created.
		final ShadowMediaPlayer[] made = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(android.media.MediaPlayer player, ShadowMediaPlayer shadow) {
				made[0] = shadow;
			}
		});
		String path = clip("ding.amr", 300);
		assertEquals("S_OK", api("/sys/playsound/", json("path", path)).getString("code"));
		// playsound answers only after the player has started, with the given file as its data
		// source.
		assertEquals(ShadowMediaPlayer.State.STARTED, made[0].getState());
		assertEquals(DataSource.toDataSource(path), made[0].getDataSource());
		assertEquals("FA_FILE_NOT_EXIST", api("/sys/playsound/", json("path", path + ".missing")).getString("code"));
	}
}
