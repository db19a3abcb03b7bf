/*
 * Opens each screen the local API launches (a browser, an image viewer, a photo picker, the camera
 * and an address map), drives it, and checks the pixels it draws and the result its callback gets.
 * A test calls api, and open builds the started screen from MainActivity's next started intent.
 * The test then interacts with the screen while run advances time, and answer passes the closed
 * screen's result back so awaitCallback can read the page's callback. The photo list and the
 * geocoded addresses are static fields read by Media and FedGeocoder, so a test fills them before
 * the screen queries them.
 */
package com.garvaria.seekmei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvaria.seekmei.UI.AddressesSelector;
import com.garvaria.seekmei.UI.ChatImageDetailActivity;
import com.garvaria.seekmei.UI.MiniBrowser;
import com.garvaria.seekmei.UI.MultiImagePicker;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest extends AppTest {
	/**
	 * Static so that the provider instance Robolectric creates can read it; left empty, the
	 * provider answers with no rows.
	 */
	static String[] media = new String[0];
	/**
	 * FedGeocoder hands out this very list object, so the map test clears and refills it before
	 * opening the selector.
	 */
	static List<Address> addresses = new ArrayList<Address>();
	/**
	 * Intent of the screen opened last, kept so answer can pair the result with it; answer is only
	 * right after the matching open.
	 */
	private Intent started;

	/** The host's MediaStore: one _data row per file. */
	public static class Media extends Provider {
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// Each path becomes one row in a cursor whose columns are the caller's projection, so
			// the projection must name exactly one column or addRow throws.
			MatrixCursor c = new MatrixCursor(p);
			for (String path : media) c.addRow(new Object[] { path });
			return c;
		}
	}

	/** Android's geocoding service, answering every valid position with the addresses. */
	@Implements(Geocoder.class)
	public static class FedGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			// Position and max are ignored: the same list is returned whole, whatever the caller
			// asked for.
			return addresses;
		}
	}

	private <T extends Activity> T open(Class<T> type) {
		// Consumes one started intent per call; if MainActivity started nothing, this is null and
		// the next line fails.
		started = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		// setup takes the screen through create, start, resume and visible, so its views can be
		// drawn.
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** Hands the closed screen's result back to MainActivity. */
	private void answer(Activity screen) {
		// The screen must have closed itself before its result is delivered.
		assertTrue(screen.isFinishing());
		shadowOf(activity).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Lets the main looper's clock and the background threads run together for a while. */
	private static void run(int ms) throws Exception {
		// Time moves in 10 ms steps, each idling the looper clock and then sleeping for real. For
		// example, run(300) makes 30 steps, and a value that is not a multiple of 10 rounds up.
		for (int i = 0; i < ms; i += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	private void tapSheet(String text) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches a case-insensitive substring, and the first match in the
		// latest dialog is clicked; with no match, get(0) throws.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	private static Bitmap draw(Activity screen) {
		View v = screen.getWindow().getDecorView();
		// The window must already be laid out, since a zero width or height makes createBitmap
		// throw.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	private String image(String name, int color) throws Exception {
		// The name may include a folder, as in "Camera/1.png", which is created under the cache
		// directory; each image is a 400 by 300 PNG of one color.
		File f = new File(activity.getCacheDir(), name);
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getAbsolutePath();
	}

	/**
	 * Native graphics fill their JNI class table on the first decode, and two threads doing that at
	 * once abort the VM: this thread goes first.
	 */
	@Before
	public void decodeOnce() throws Exception {
		BitmapFactory.decodeFile(image("first.png", Color.BLACK));
	}

	@Test
	public void browserShowsTheUrlReloadsAndCloses() throws Exception {
		assertEquals("S_OK", api("/webview/openurl/", json("url", "http://127.0.0.1:9/page")).getString("code"));
		MiniBrowser browser = open(MiniBrowser.class);
		assertEquals("http://127.0.0.1:9/page", shadowOf(browser.webView).getLastLoadedUrl());
		browser.findViewById(R.id.browser_reload).performClick();
		assertEquals(1, shadowOf(browser.webView).getReloadInvocations());
		// A fixed corner color shows that the browser screen really drew, not only that it loaded
		// the page.
		assertEquals(0xFF37474F, draw(browser).getPixel(1, 1));
		browser.findViewById(R.id.browser_back).performClick();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void viewerShowsTheImagesInTurnAndATapTogglesTheDetail() throws Exception {
		JSONArray images = new JSONArray().put(image("red.png", Color.RED)).put("file://" + image("blue.png", Color.BLUE));
		assertEquals("S_OK", api("/graphic/browseimage/", json("images", images)).getString("code"));
		ChatImageDetailActivity viewer = open(ChatImageDetailActivity.class);
		// Waiting with run gives any background decoding and posted work time to finish before the
		// index and pixels are read.
		run(300);
		TextView index = (TextView) viewer.findViewById(R.id.image_index);
		assertEquals("1 / 2", index.getText().toString());
		Bitmap shot = draw(viewer);
		// A third of the way down the middle column falls inside the first image, which is drawn
		// red.
		assertEquals(Color.RED, shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 3));
		((ViewPager) viewer.findViewById(R.id.image_pager)).setCurrentItem(1, false);
		run(300);
		assertEquals("2 / 2", index.getText().toString());

		View screen = viewer.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, make a single tap on the decor view.
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		run(500);
		assertEquals(View.GONE, viewer.findViewById(R.id.image_detail_layout).getVisibility());
	}

	@Test
	public void pickerReturnsTheCheckedPhotosUpToMaxCount() throws Exception {
		// Three images in two folders, Camera and Shots, so the picker lists two folders.
		media = new String[] { image("Camera/1.png", Color.RED), image("Camera/2.png", Color.GREEN), image("Shots/3.png", Color.BLUE) };
		Robolectric.setupContentProvider(Media.class, "media");
		api("/fs/selectphoto/", json("callback", "onPhotos", "maxCount", 2));
		tapSheet("Photo");
		MultiImagePicker picker = open(MultiImagePicker.class);
		run(300);
		ListView folders = (ListView) picker.findViewById(R.id.picker_folders);
		GridView grid = (GridView) picker.findViewById(R.id.picker_grid);
		assertEquals(2, folders.getCount());
		// The first folder holds the first two images, which the final result returns in that
		// order.
		folders.performItemClick(folders.getChildAt(0), 0, 0);
		run(100);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		run(300);
		Bitmap shot = draw(picker);
		int[] cell = new int[2];
		grid.getChildAt(0).getLocationInWindow(cell);
		// Five pixels in from the first cell's lower left corner still shows the red thumbnail of
		// the first image.
		assertEquals(Color.RED, shot.getPixel(cell[0] + 5, cell[1] + grid.getChildAt(0).getHeight() - 5));

		// This cancel does not close the picker: the two checks stay counted, so a third check in
		// the other folder is refused with the toast.
		picker.findViewById(R.id.picker_cancel).performClick();
		folders.performItemClick(folders.getChildAt(1), 1, 1);
		run(100);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals("You can select at most 2 photos", ShadowToast.getTextOfLatestToast());
		picker.findViewById(R.id.picker_confirm).performClick();
		answer(picker);
		JSONObject result = awaitCallback("onPhotos");
		assertEquals("S_OK", result.getString("code"));
		assertEquals(new JSONArray(Arrays.asList(media[0], media[1])).toString(), result.getJSONArray("files").toString());
	}

	@Test
	public void cancellingThePickerOrTheSheetGivesTheCancel() throws Exception {
		api("/fs/selectphoto/", json("callback", "onPicker"));
		tapSheet("Photo");
		MultiImagePicker picker = open(MultiImagePicker.class);
		run(100);
		picker.findViewById(R.id.picker_cancel).performClick();
		answer(picker);
		assertEquals("FA_CANCEL", awaitCallback("onPicker").getString("code"));

		api("/fs/selectphoto/", json("callback", "onSheet"));
		// Cancel on the source sheet answers FA_CANCEL without any screen being opened.
		tapSheet("Cancel");
		assertEquals("FA_CANCEL", awaitCallback("onSheet").getString("code"));
	}

	@Test
	public void cameraReturnsItsPhotoCompressedToTheSize() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		api("/fs/selectphoto/", json("callback", "onShot", "maxSize", 20000));
		tapSheet("Camera");
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Seeded random noise with full alpha compresses badly, so the 800 by 600 JPEG at quality
		// 100 is larger than maxSize 20000, which the assertion below confirms.
		int[] noise = new int[800 * 600];
		Random random = new Random(1);
		for (int i = 0; i < noise.length; i++) noise[i] = 0xFF000000 | random.nextInt();
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(noise, 800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		assertTrue(photo.length() > 20000);

		// The camera answers with no data; the photo is found at the EXTRA_OUTPUT path the app
		// chose.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		JSONObject result = awaitCallback("onShot");
		assertEquals("S_OK", result.getString("code"));
		File sent = new File(result.getJSONArray("files").getString(0));
		// The callback gets a new file, not the camera's, and its size is between 1 and 20000
		// bytes.
		assertFalse(sent.equals(photo));
		assertTrue(sent.length() > 0 && sent.length() <= 20000);
	}

	@Test
	@Config(shadows = FedGeocoder.class)
	public void mapListsTheAddressesOfTheFixAndReturnsTheFirst() throws Exception {
		// Without these grants the selector gets no location, which the next test relies on.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		addresses.clear();
		for (String line : new String[] { "1 Bund Road", "2 Nanjing Road" }) {
			Address a = new Address(Locale.US);
			a.setAddressLine(0, line);
			// The first and second addresses get latitudes 31.232 and 31.233, from the list size
			// divided by 1000.
			a.setLatitude(31.232 + addresses.size() / 1000.0);
			a.setLongitude(121.472);
			addresses.add(a);
		}
		api("/app/ctrl/map/", json("callback", "onAddr", "taskId", "t1"));
		AddressesSelector selector = open(AddressesSelector.class);
		run(1000);
		ListView list = (ListView) selector.findViewById(R.id.addrListView);
		assertEquals(2, list.getCount());
		// The first row's title is blue, and OK returns that first address.
		assertEquals(Color.BLUE, ((TextView) list.getChildAt(0).findViewById(R.id.catTitle)).getCurrentTextColor());
		View map = selector.findViewById(R.id.bmapView);
		int[] at = new int[2];
		map.getLocationInWindow(at);
		// The center of the map view is drawn in a fixed color.
		assertEquals(0xFFD03030, draw(selector).getPixel(at[0] + map.getWidth() / 2, at[1] + map.getHeight() / 2));

		selector.findViewById(R.id.OK).performClick();
		answer(selector);
		JSONObject result = awaitCallback("onAddr");
		// Success is the number 0 and taskId is echoed back. The latitude is the known location's
		// 31.23, not the address's 31.232.
		assertEquals(0, result.getInt("code"));
		assertEquals("t1", result.getString("taskId"));
		assertEquals("1 Bund Road", result.getString("address_detail"));
		assertEquals(31.23, result.getDouble("latitude"), 1e-9);
		assertTrue(new File(result.getString("snapshotfile")).length() > 0);
	}

	@Test
	public void mapAnswersAnEmptySelectionAndBack() throws Exception {
		// without location permission there is no fix, so no address
		api("/app/ctrl/map/", json("callback", "onEmpty", "taskId", "t2"));
		AddressesSelector selector = open(AddressesSelector.class);
		run(300);
		selector.findViewById(R.id.OK).performClick();
		answer(selector);
		JSONObject result = awaitCallback("onEmpty");
		// With no address chosen, OK answers Integer.MIN_VALUE, an empty address_detail and no
		// latitude key.
		assertEquals(Integer.MIN_VALUE, result.getInt("code"));
		assertEquals("", result.getString("address_detail"));
		assertFalse(result.has("latitude"));

		// This request has no taskId; the back button answers -1.
		api("/app/ctrl/map/", json("callback", "onBack"));
		selector = open(AddressesSelector.class);
		selector.findViewById(R.id.back).performClick();
		answer(selector);
		assertEquals(-1, awaitCallback("onBack").getInt("code"));
	}
}
