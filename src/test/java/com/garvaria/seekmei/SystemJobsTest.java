/*
 * Sends local API requests that hand work to the system and checks what reached the system or the
 * page. The work covered is dialing, the browser, the clipboard, the phone number, contacts,
 * location, the gallery, vibration and QR scanning. Each test reads the intent MainActivity
 * started, the state of a shadowed service, or the script run for its callback. The nested
 * Contacts and Sim providers and the Gallery shadow give the app fixed data and record what it
 * asked for.
 */
package com.garvaria.seekmei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

public class SystemJobsTest extends AppTest {

	@Test
	public void dialsTheNumber() throws Exception {
		// A refused key must start no activity; the accepted call then starts exactly the dial
		// intent, with the number as a tel: URI.
		assertEquals("FA_INVALID_APPSESSIONKEY", api("/sys/dial/", json("number", "10086", "appSessionKey", "wrong")).getString("code"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("S_OK", api("/sys/dial/", json("number", "10086")).getString("code"));
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
	}

	@Test
	public void opensTheBrowser() throws Exception {
		api("/webview/openbrowser/", json("url", "https://example.org/a?b=1"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.org/a?b=1", view.getDataString());
	}

	@Test
	public void setsAndReadsThePasteboard() throws Exception {
		JSONObject set = api("/sys/pasteboard/", json("data", "copied"));
		assertEquals("S_OK", set.getString("code"));
		assertEquals("copied", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
		((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, "from elsewhere"));
		assertEquals("from elsewhere", api("/sys/pasteboard/", json()).getJSONObject("var").getString("data"));
	}

	@Test
	public void readsThePhoneNumber() throws Exception {
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13800138000");
		JSONObject answer = api("/sys/getphonenum/", json());
		assertEquals("S_OK", answer.getString("code"));
		assertEquals("13800138000", answer.getString("number"));
	}

	/**
	 * The contacts provider as the phone holds it: Ann twice with the same number, Bob with a
	 * nickname. It keeps the nickname cursors that it gives out.
	 */
	public static class Contacts extends Provider {
		/**
		 * Every nickname cursor handed out, kept so the test can check that each one was closed.
		 */
		final List<Cursor> nicknames = new ArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The first two rows share a display name and, below, the number 123, so the expected
			// list holds that name only once.
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				MatrixCursor c = new MatrixCursor(new String[] { "_id", "display_name", "has_phone_number" });
				c.addRow(new Object[] { 1, "Ann", 1 });
				c.addRow(new Object[] { 2, "Ann", 1 });
				c.addRow(new Object[] { 3, "Bob", 1 });
				return c;
			}
			if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
				MatrixCursor c = new MatrixCursor(new String[] { "data1" });
				// A selection ending in 3, the third row's id, gets 555; any other gets 123.
				c.addRow(new Object[] { selection.endsWith("3") ? "555" : "123" });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "data1" });
			// Any other URI is answered as the nickname query, with the contact id as its first
			// argument. Only id 3 has a nickname, and args must hold an element or this throws.
			if ("3".equals(args[0])) {
				c.addRow(new Object[] { 9, "Bobby" });
			}
			nicknames.add(c);
			return c;
		}
	}

	/**
	 * The SIM's contacts, in the SIM's own columns; Cat's row id is Bob's contact id.
	 */
	public static class Sim extends Provider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The SIM row reuses id 3, yet the expected list keeps it as a separate last entry.
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "name", "number" });
			c.addRow(new Object[] { 3, "Cat", "777" });
			return c;
		}
	}

	@Test
	public void givesTheContactsToTheCallback() throws Exception {
		// Registering under ContactsContract.AUTHORITY and "icc" routes the app's queries to these
		// two providers.
		Contacts contacts = Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY).get();
		Robolectric.buildContentProvider(Sim.class).create("icc");
		assertEquals("S_OK", api("/sys/getcontactlist/", json("callback", "onContacts")).getString("code"));
		String script = lastScript();
		assertTrue(script, script.startsWith("onContacts({"));
		// Keys keep a fixed order, with nickName first when present, and the middle and last names
		// are empty strings.
		assertEquals("{\"contacts\":[{\"firstName\":\"Ann\",\"middleName\":\"\",\"lastName\":\"\",\"phones\":[\"123\"]},"
				+ "{\"nickName\":\"Bobby\",\"firstName\":\"Bob\",\"middleName\":\"\",\"lastName\":\"\",\"phones\":[\"555\"]},"
				+ "{\"firstName\":\"Cat\",\"middleName\":\"\",\"lastName\":\"\",\"phones\":[\"777\"]}]}",
				script.substring("onContacts(".length(), script.length() - 1));
		for (Cursor c : contacts.nicknames) {
			assertTrue(c.isClosed());
		}
	}

	private static Location fix(double latitude, double longitude, long time) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(time);
		// Accuracy is always 10, which the callback reports as accuracy 10.
		location.setAccuracy(10);
		return location;
	}

	@Test
	public void givesEachRequestItsOwnFix() throws Exception {
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		api("/geo/getcurrentposition/", json("callback", "onFix"));
		// With GPS off, the request fails at once with this code and reason.
		assertEquals("onFix({\"code\":\"FA_ERROR\",\"reason\":\"location type 62\"})", lastScript());

		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		api("/geo/getcurrentposition/", json("callback", "onFix"));
		// The second request waits; it is answered by the location that arrives after it.
		shadowOf(manager).simulateLocation(fix(31.25, 121.5, 1000));
		assertEquals("onFix({\"code\":\"S_OK\",\"latitude\":31.25,\"longitude\":121.5,\"accuracy\":10})", lastScript());

		// A location already known when the third request comes answers that request at once, with
		// this location rather than the first one.
		shadowOf(manager).simulateLocation(fix(39.9, 116.4, 2000));
		api("/geo/getcurrentposition/", json("callback", "onFix"));
		assertEquals("onFix({\"code\":\"S_OK\",\"latitude\":39.9,\"longitude\":116.4,\"accuracy\":10})", lastScript());
	}

	/**
	 * The phone's gallery: Robolectric's legacy graphics cannot decode a file for MediaStore's own
	 * insertImage.
	 */
	@Implements(MediaStore.Images.Media.class)
	public static class Gallery {
		/**
		 * Path handed to insertImage; the test resets it to null before use.
		 */
		static String inserted;

		@Implementation
		protected static String insertImage(ContentResolver resolver, String imagePath, String name, String description) {
			inserted = imagePath;
			// Records the path and returns a fixed content URI.
			return "content://media/external/images/media/1";
		}
	}

	@Test
	@Config(shadows = Gallery.class)
	public void savesThePhotoToTheGallery() throws Exception {
		Gallery.inserted = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		api("/fs/savephoto/", json("path", "missing.png", "rootType", "STORAGE", "callback", "onSaved"));
		// A missing source file ends in FA_FILE_NOT_EXIST before anything is inserted.
		assertEquals("onSaved({\"code\":\"FA_FILE_NOT_EXIST\"})", lastScript());
		assertNull(Gallery.inserted);

		// The path "p.png" with rootType STORAGE names this file in the web storage folder.
		FileOutputStream out = new FileOutputStream(new File(FileUtils.getWebStorageDir(), "p.png"));
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		api("/fs/savephoto/", json("path", "p.png", "rootType", "STORAGE", "callback", "onSaved"));
		assertEquals("onSaved({\"code\":\"S_OK\"})", lastScript());
		File saved = new File(Gallery.inserted);
		// The gallery gets a copy under VEndorsement/photo in external storage, not the web
		// folder's file.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "VEndorsement/photo"), saved.getParentFile());
		assertTrue(saved.length() > 0);
	}

	@Test
	public void vibratesForTheGivenTime() throws Exception {
		api("/sys/vibrate/", json("duration", 300));
		// The duration is in milliseconds.
		assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void givesTheScanOrItsCancelToTheCallback() throws Exception {
		api("/qrcode/scan/", json("callback", "onScan"));
		Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "https://example.org/q"));
		// org.json escapes each slash as \/ in the text.
		assertEquals("onScan({\"code\":\"S_OK\",\"text\":\"https:\\/\\/example.org\\/q\"})", lastScript());

		api("/qrcode/scan/", json("callback", "onScan"));
		// A cancelled scan answers FA_CANCEL with no text.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("onScan({\"code\":\"FA_CANCEL\"})", lastScript());

		// With activity checks on, starting an intent that nothing resolves throws, and the app
		// reports that there is no scanner app.
		shadowOf(activity.getApplication()).checkActivities(true);
		api("/qrcode/scan/", json("callback", "onScan"));
		assertEquals("onScan({\"code\":\"FA_ERROR\",\"reason\":\"no scanner app\"})", lastScript());
	}
}
