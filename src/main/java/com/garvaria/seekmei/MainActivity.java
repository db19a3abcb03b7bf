package com.garvaria.seekmei;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.garvaria.seekmei.UI.ActionSheet;
import com.garvaria.seekmei.UI.AddressesSelector;
import com.garvaria.seekmei.UI.ChatImageDetailActivity;
import com.garvaria.seekmei.UI.IMInputListener;
import com.garvaria.seekmei.UI.IMInputView;
import com.garvaria.seekmei.UI.MiniBrowser;
import com.garvaria.seekmei.UI.MultiImagePicker;
import com.garvaria.seekmei.UI.OnActionClickListener;
import com.garvaria.seekmei.UI.ResizeLayout;
import com.garvaria.seekmei.UI.WebViewEditText;
import com.garvaria.seekmei.UI.WebViewEditTextListener;
import com.garvaria.seekmei.UtilityHelper.audio.AudioItem;
import com.garvaria.seekmei.UtilityHelper.files.LocalServer;
import com.garvaria.seekmei.UtilityHelper.upload.FileUploader;
import com.garvaria.seekmei.UtilityHelper.upload.HttpFileDownloader;
import com.garvaria.seekmei.login.QqAuthListener;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: hosts the page's WebView, runs the local server whose API the page calls, and
 * does the native part of each API request as the proxy's bridge.
 */
public class MainActivity extends Activity implements ProxyHandler, IMInputListener, WebViewEditTextListener {

	public static MainActivity instance = null;
	/**
	 * The normal width and height of resizeLayout, kept by LayoutChangeListener.
	 */
	public static int normalWidth = 0;
	public static int normalHeight = 0;

	/**
	 * The appSessionKey that the page sends with every request; SessionRefreshTask renews it.
	 */
	public volatile String sessionKey = MiscUtils.generateUuid();
	public WebView webView = null;
	public ResizeLayout resizeLayout = null;
	public final BridgeHandler requestHandler = new BridgeHandler();
	HttpRequestProxy proxy = null;
	LocalServer server = null;
	private Timer timer = null;
	/**
	 * The last push bundle with a message, for /sys/getpushmessage/.
	 */
	private volatile Bundle pushMessage = null;
	private Tencent tencent = null;

	/**
	 * Runs a bridge action on the main thread and returns when it is done.
	 */
	final class BridgeHandler extends Handler {
		BridgeHandler() {
			super(Looper.getMainLooper());
		}

		void handle(final int what, final JSONObject request, final HashMap<String, Object> map) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				dispatch(what, request, map);
				return;
			}
			final CountDownLatch done = new CountDownLatch(1);
			post(new Runnable() {
				@Override
				public void run() {
					try {
						dispatch(what, request, map);
					} finally {
						done.countDown();
					}
				}
			});
			try {
				done.await();
			} catch (InterruptedException e) {
			}
		}
	}

	private void dispatch(int what, JSONObject request, HashMap<String, Object> map) {
		switch (what) {
		case 4:
			// a new session key: put it into the page
			evaluateJavascript(webView, "window[\"appSessionKey\"]=\"" + sessionKey + "\"");
			break;
		case 10:
			playSound(request.optString("path"), map);
			break;
		case 20:
			MiscUtils.startActivitySafely(this, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + request.optString("number"))));
			break;
		case 21:
			// a request with "data" sets the clipboard text; the answer is the text it then holds
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			if (request.has("data")) {
				clipboard.setPrimaryClip(ClipData.newPlainText(null, request.optString("data")));
			}
			ClipData clip = clipboard.getPrimaryClip();
			map.put("data", (clip == null || clip.getItemCount() == 0) ? "" : clip.getItemAt(0).coerceToText(this).toString());
			map.put("code", "S_OK");
			break;
		case 22:
			locateOnce(request.optString("callback"));
			break;
		case 23:
			MiscUtils.startActivitySafely(this, new Intent(Intent.ACTION_VIEW, Uri.parse(request.optString("url"))));
			break;
		case 24:
			// the scanner is another app, reached through the widely served scan intent
			scanCallback = request.optString("callback");
			try {
				startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_SCAN);
			} catch (ActivityNotFoundException e) {
				invokeCallback(scanCallback, json("code", "FA_ERROR", "reason", "no scanner app"));
			}
			break;
		case 30:
			startActivity(new Intent(this, MiniBrowser.class).putExtra("url", request.optString("url", null)));
			break;
		case 31:
			showImages(request);
			break;
		case 32:
			selectPhoto(request);
			break;
		case 33:
			addressCallback = request.optString("callback");
			startActivityForResult(new Intent(this, AddressesSelector.class).putExtra("taskId", request.optString("taskId")).putExtra("initAddress", request.optString("initAddress"))
					.putExtra("initLatitude", request.optDouble("initLatitude")).putExtra("initLongitude", request.optDouble("initLongitude")), REQUEST_SELECT_ADDRESS);
			break;
		case 40:
			updateInputBox(request);
			break;
		case 41:
		case 42:
		case 43:
		case 44:
			dispatchEditText(what, request, map);
			break;
		case 50:
			share(request, map);
			break;
		case 51:
			getTencent().login(this, "all", new QqAuthListener("LOGIN", request.optString("callback")));
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		FileUtils.filesDir = getFilesDir();
		FileUtils.cacheDir = getCacheDir();
		FileUtils.ensureDirs();
		copyAsset("localResource/start.html");

		proxy = new HttpRequestProxy(this);
		proxy.context = this;
		server = new LocalServer(proxy, FileUtils.getWebCacheDir());
		try {
			server.start();
		} catch (IOException e) {
			logDebug("local server failed to start: " + e);
		}

		resizeLayout = new ResizeLayout(this);
		resizeLayout.listener = new LayoutChangeListener(this);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new MainWebViewClient(this));
		resizeLayout.addView(webView);
		setContentView(resizeLayout);
		try {
			webView.loadUrl(AppUrls.localServerUrl + "/localResource/start.html?url=" + URLEncoder.encode(AppUrls.siteUrl, "UTF-8"));
		} catch (IOException e) {
		}

		timer = new Timer();
		timer.schedule(new SessionRefreshTask(this), 30 * 60 * 1000, 30 * 60 * 1000);
		handlePushIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handlePushIntent(intent);
	}

	/**
	 * PushMessageReceiver starts this activity with its bundle as extras, tagged with its type.
	 */
	private void handlePushIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null && PushMessageReceiver.receiverType.equals(extras.getString("type"))) {
			handlePushMessage(extras);
		}
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		server.stop();
		LogWriter.release();
		if (soundPlayer != null) {
			soundPlayer.release();
		}
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * Copies an asset into the web folder that the local server serves.
	 */
	private void copyAsset(String name) {
		try {
			InputStream in = getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			FileUtils.writeBytes(FileUtils.getWebCacheDir() + "/" + name, out.toByteArray());
		} catch (IOException e) {
			logDebug("asset " + name + " not copied: " + e);
		}
	}

	public static void logDebug(String msg) {
		Log.d("Garvaria.SeekMei", msg);
		LogWriter.log(msg);
	}

	/**
	 * Runs the script in the view on the main thread.
	 */
	public void evaluateJavascript(final WebView view, final String script) {
		logDebug("evaluateJavascript: " + script);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view.evaluateJavascript(script, null);
			}
		});
	}

	/**
	 * Calls the page's function named callback with json; every asynchronous result comes this
	 * way.
	 */
	public void invokeCallback(String callback, Object json) {
		if (!StringUtils.isEmpty(callback) && webView != null) {
			evaluateJavascript(webView, callback + "(" + json + ")");
		}
	}

	/**
	 * A JSON object of the given names and values; a null value leaves its name out.
	 */
	static JSONObject json(Object... pairs) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				json.put((String) pairs[i], pairs[i + 1]);
			}
		} catch (JSONException e) {
		}
		return json;
	}

	@Override
	public boolean isSessionKeyValid(String key) {
		return sessionKey.equals(key);
	}

	@Override
	public int getNetworkType(HashMap<String, Object> map) {
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return (info == null || !info.isConnected()) ? -1 : info.getType();
	}

	@Override
	public void processExitProgram(JSONObject request, HashMap<String, Object> map) {
		new DelayedFinishThread(this).start();
	}

	// ---- transfers

	@Override
	public void deliverDownloadResponse(HttpFileDownloader downloader, byte progress, int errorCode, JSONObject payload) {
		deliverTransfer(downloader.tag, progress, errorCode, payload);
	}

	@Override
	public void deliverUploadResponse(FileUploader uploader, byte progress, int errorCode, JSONObject payload) {
		deliverTransfer(uploader.tag, progress, errorCode, payload);
	}

	/**
	 * Gives the request's callback (the payload is the request) the taskId, progress, errorCode
	 * and the "response" that the forwarder put into the payload.
	 */
	private void deliverTransfer(String taskId, int progress, int errorCode, JSONObject payload) {
		invokeCallback(payload.optString("callback"), json("taskId", taskId, "progress", progress, "errorCode", errorCode, "response", payload.opt("response")));
	}

	// ---- audio

	@Override
	public void deliverAudioResult(JSONObject request, HashMap<String, Object> map) {
		invokeCallback(request.optString("callback"), json("op", map.get("op"), "taskId", ((AudioItem) map.get("AudioChatObject")).getTag(),
				"errorCode", map.get("errorCode"), "errorDescription", map.get("errorDescription")));
	}

	@Override
	public void processPlaySound(JSONObject request, HashMap<String, Object> map) {
		requestHandler.handle(10, request, map);
	}

	private MediaPlayer soundPlayer = null;

	/**
	 * Plays the sound file on the main thread; a new sound replaces the one still playing.
	 */
	private void playSound(String path, HashMap<String, Object> map) {
		if (!new File(path).isFile()) {
			map.put("code", "FA_FILE_NOT_EXIST");
			return;
		}
		if (soundPlayer != null) {
			soundPlayer.release();
		}
		soundPlayer = new MediaPlayer();
		try {
			soundPlayer.setDataSource(path);
			soundPlayer.prepare();
			soundPlayer.start();
			map.put("code", "S_OK");
		} catch (Exception e) {
			map.put("code", "FA_START_PLAY_ERROR");
		}
	}

	// ---- system services

	@Override
	public void processDial(JSONObject request, HashMap<String, Object> map) {
		requestHandler.handle(20, request, map);
	}

	@Override
	public void processPasteboard(JSONObject request, HashMap<String, Object> map) {
		requestHandler.handle(21, request, map);
	}

	@Override
	public void getPhoneNumber(HashMap<String, Object> map) {
		map.put("number", ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number());
		map.put("code", "S_OK");
	}

	@Override
	public void processGetContactList(JSONObject request, HashMap<String, Object> map) {
		invokeCallback(request.optString("callback"), MiscUtils.getContactsJson(this));
	}

	@Override
	public void processGetLocation(JSONObject request, HashMap<String, Object> map) {
		requestHandler.handle(22, request, map);
	}

	@Override
	public void processSavePhoto(JSONObject request, HashMap<String, Object> map) {
		File file = FileUtils.resolveStorageFile(request.optString("path"), request.optString("rootType"));
		Bitmap bitmap = file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
		if (bitmap == null) {
			invokeCallback(request.optString("callback"), json("code", "FA_FILE_NOT_EXIST"));
		} else {
			invokeCallback(request.optString("callback"), json("code", FileUtils.saveImageToGallery(bitmap, this) ? "S_OK" : "FA_ERROR"));
		}
	}

	@Override
	public void processOpenBrowser(JSONObject request, HashMap<String, Object> map) {
		requestHandler.handle(23, request, map);
	}

	@Override
	public void processVibrate(JSONObject request, HashMap<String, Object> map) {
		((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(request.optLong("duration", 500));
	}

	@Override
	public void processScanQrcode(JSONObject request, HashMap<String, Object> map) {
		requestHandler.handle(24, request, map);
	}

	/**
	 * The page function that gets the result of the scan under way.
	 */
	private String scanCallback = null;
	private static final int REQUEST_SCAN = 20;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SCAN) {
			if (resultCode == RESULT_OK && data != null) {
				invokeCallback(scanCallback, json("code", "S_OK", "text", data.getStringExtra("SCAN_RESULT")));
			} else {
				invokeCallback(scanCallback, json("code", "FA_CANCEL"));
			}
		}
		onScreenResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the location client for one fix and gives it to the callback: code, latitude,
	 * longitude and, when known, accuracy in metres; a failed fix gives FA_ERROR.
	 */
	private void locateOnce(final String callback) {
		final LocationClient client = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		client.setLocOption(option);
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				client.stop();
				int type = location.getLocType();
				if (type != BDLocation.TypeGpsLocation && type != BDLocation.TypeNetWorkLocation && type != BDLocation.TypeCacheLocation) {
					invokeCallback(callback, json("code", "FA_ERROR", "reason", "location type " + type));
					return;
				}
				invokeCallback(callback, json("code", "S_OK", "latitude", location.getLatitude(), "longitude", location.getLongitude(),
						"accuracy", Float.isNaN(location.getRadius()) ? null : location.getRadius()));
			}
		});
		client.start();
	}

	// ---- screens

	/**
	 * Request codes of the screens that answer through onActivityResult.
	 */
	static final int REQUEST_PICK_PHOTOS = 30;
	static final int REQUEST_TAKE_PHOTO = 31;
	static final int REQUEST_SELECT_ADDRESS = 32;
	/**
	 * JPEG level for compressToLimit: quality 80.
	 */
	static final int PHOTO_LEVEL = 2;
	/**
	 * The /fs/selectphoto/ request that waits for the picker or the camera, and the camera's file.
	 */
	private JSONObject photoRequest = null;
	private File cameraFile = null;
	/**
	 * The callback of the /app/ctrl/map/ request that waits for AddressesSelector.
	 */
	private String addressCallback = null;

	@Override
	public void processOpenUrl(JSONObject request, HashMap<String, Object> map) {
		requestHandler.handle(30, request, map);
	}

	@Override
	public void processBrowseImage(JSONObject request, HashMap<String, Object> map) {
		requestHandler.handle(31, request, map);
	}

	@Override
	public void processSelectPhoto(JSONObject request, HashMap<String, Object> map) {
		requestHandler.handle(32, request, map);
	}

	@Override
	public void processMap(JSONObject request, HashMap<String, Object> map) {
		requestHandler.handle(33, request, map);
	}

	private void showImages(JSONObject request) {
		JSONArray list = request.optJSONArray("images");
		String[] images = new String[list == null ? 0 : list.length()];
		for (int i = 0; i < images.length; i++) {
			images[i] = list.optString(i);
		}
		startActivity(new Intent(this, ChatImageDetailActivity.class).putExtra("images", images).putExtra("index", request.optInt("index")));
	}

	/**
	 * Album or camera, as the user picks in the action sheet; closing the sheet is a cancel.
	 */
	private void selectPhoto(final JSONObject request) {
		ActionSheet.show(this, new OnActionClickListener() {
			@Override
			public void onClick(int idx) {
				photoRequest = request;
				if (idx == 0) {
					startActivityForResult(new Intent(MainActivity.this, MultiImagePicker.class).putExtra("maxCount", request.optInt("maxCount", 9)), REQUEST_PICK_PHOTOS);
				} else if (idx == 1) {
					takePhoto(request);
				} else {
					sendPhotos(request, null);
				}
			}
		}, null, getString(R.string.actionsheet_cancel), getString(R.string.im_picture), getString(R.string.im_take_picture));
	}

	private void takePhoto(JSONObject request) {
		// the camera app writes the photo, so the file lies outside the app's own folders
		cameraFile = FileUtils.createExternalTempFile("jpg");
		try {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), REQUEST_TAKE_PHOTO);
		} catch (RuntimeException e) {
			// no external storage or no camera app
			logDebug("camera not started: " + e);
			sendPhotos(request, null);
		}
	}

	/**
	 * Gives the files to the request's callback as {code: S_OK, files: [paths]}, each one first
	 * made a JPEG of at most "maxSize" bytes when the request names a size; no files give
	 * {code: FA_CANCEL}.
	 */
	private void sendPhotos(final JSONObject request, final String[] files) {
		new Thread() {
			@Override
			public void run() {
				JSONObject result = json("code", "FA_CANCEL");
				if (files != null && files.length > 0) {
					long maxSize = request.optLong("maxSize");
					JSONArray list = new JSONArray();
					for (String file : files) {
						File out = maxSize > 0 ? FileUtils.createTempFile("jpg") : null;
						CompressedImage image = out == null ? null : MiscUtils.compressToLimit(BitmapFactory.decodeFile(file), PHOTO_LEVEL, maxSize);
						list.put(image != null && FileUtils.writeBytes(out.getAbsolutePath(), image.data) == null ? out.getAbsolutePath() : file);
					}
					result = json("code", "S_OK", "files", list);
				}
				invokeCallback(request.optString("callback"), result);
			}
		}.start();
	}

	/**
	 * Gives AddressesSelector's answer to the callback under the names of its extras; toJson leaves
	 * out a coordinate without a fix (NaN, which JSON can't hold), and no answer is a back (code -1).
	 */
	private void sendAddress(Intent data) {
		invokeCallback(addressCallback, data == null || data.getExtras() == null ? json("code", -1) : toJson(data.getExtras()));
	}

	/**
	 * The answers of the picker, the camera and the address selector, from onActivityResult.
	 */
	private void onScreenResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_PICK_PHOTOS) {
			sendPhotos(photoRequest, resultCode == RESULT_OK && data != null ? data.getStringArrayExtra("files") : null);
		} else if (requestCode == REQUEST_TAKE_PHOTO) {
			boolean taken = resultCode == RESULT_OK && cameraFile.length() > 0;
			if (!taken) {
				cameraFile.delete();
			}
			sendPhotos(photoRequest, taken ? new String[] { cameraFile.getAbsolutePath() } : null);
		} else if (requestCode == REQUEST_SELECT_ADDRESS) {
			sendAddress(data);
		}
	}

	// ---- input controls

	IMInputView inputView = null;
	/**
	 * The page's function for each input box event, named by the request fields of the event's
	 * name (extfunc's for the picture buttons).
	 */
	private final JSONObject inputCallbacks = new JSONObject();
	RelativeLayout editLayout = null;
	final HashMap<String, WebViewEditText> editTexts = new HashMap<String, WebViewEditText>();
	private static final String[] INPUT_EVENTS = {"onSendText", "onNewLine", "onInputTextChanged", "onKeyboardChanged", "onVoiceRecorded"};
	/**
	 * In the order they are set: the keyboard type before the style, which adds the multi-line flag.
	 */
	private static final String[] EDIT_PROPERTIES = {"frame", "keyboardType", "style", "returnKeyType", "textStyle", "text", "hide"};

	@Override
	public void processInputBox(JSONObject request, HashMap<String, Object> map) {
		requestHandler.handle(40, request, map);
	}

	@Override
	public void processWebTextViewCreate(JSONObject request, HashMap<String, Object> map) {
		requestHandler.handle(41, request, map);
	}

	@Override
	public void processWebTextViewEdit(JSONObject request, HashMap<String, Object> map) {
		requestHandler.handle(42, request, map);
	}

	@Override
	public void processWebTextViewDestroy(JSONObject request, HashMap<String, Object> map) {
		requestHandler.handle(43, request, map);
	}

	@Override
	public void processWebTextViewProperty(JSONObject request, HashMap<String, Object> map) {
		requestHandler.handle(44, request, map);
	}

	/**
	 * Shows the input bar (over the page's bottom, made on first use) unless hide is 1, and
	 * applies the request's callbacks, extfunc, voiceMode, returnKeyType ("send" sends on Enter,
	 * others add a line) and text.
	 */
	private void updateInputBox(JSONObject request) {
		if (inputView == null) {
			inputView = new IMInputView(this);
			inputView.setOnIMInputListener(this);
			// beside resizeLayout, not in it: each layout of resizeLayout is broadcast, and the
			// view closes its panels on that broadcast
			addContentView(inputView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
		try {
			for (String event : INPUT_EVENTS) {
				if (request.has(event)) {
					inputCallbacks.put(event, request.optString(event));
				}
			}
			JSONObject extfunc = request.optJSONObject("extfunc");
			if (extfunc != null) {
				inputCallbacks.put("onSelectPhoto", extfunc.optString("onSelectPhoto"));
				inputCallbacks.put("onTakePicture", extfunc.optString("onTakePicture"));
			}
		} catch (JSONException e) {
		}
		// a picture button shows only while the request's extfunc names its function
		inputView.applyExtFuncConfig(request);
		if (request.has("voiceMode")) {
			inputView.setVoiceMode(request.optBoolean("voiceMode"));
		}
		if (request.has("returnKeyType")) {
			inputView.newLineOnEnter = !"send".equalsIgnoreCase(request.optString("returnKeyType"));
		}
		if (request.has("text")) {
			inputView.setText(request.optString("text"));
		}
		inputView.setHidden(request.optInt("hide") != 0);
	}

	private void inputEvent(String event, Object... pairs) {
		invokeCallback(inputCallbacks.optString(event), json(pairs));
	}

	@Override
	public void onSendText(IMInputView view, String text) {
		inputEvent("onSendText", "text", text);
	}

	@Override
	public void onNewLine(IMInputView view, String text) {
		inputEvent("onNewLine", "text", text);
	}

	@Override
	public void onInputTextChanged(IMInputView view, String text) {
		inputEvent("onInputTextChanged", "text", text);
	}

	@Override
	public void onKeyboardChanged(IMInputView view, String state, int height, int layoutType, int keyboardHeight) {
		inputEvent("onKeyboardChanged", "state", state, "height", height, "layoutType", layoutType, "keyboardHeight", keyboardHeight);
	}

	@Override
	public void onVoiceRecorded(IMInputView view, String filePath, long duration) {
		inputEvent("onVoiceRecorded", "path", filePath, "duration", duration);
	}

	@Override
	public void onPictureRequest(IMInputView view, int type) {
		inputEvent(type == 1 ? "onSelectPhoto" : "onTakePicture", "type", type);
	}

	/**
	 * Sets the properties that the request names; a bad number or colour answers
	 * FA_INVALID_PARAMETER.
	 */
	private String setEditProperties(WebViewEditText edit, JSONObject request) {
		try {
			for (String key : EDIT_PROPERTIES) {
				if (request.has(key)) {
					edit.setProperty(key, request.opt(key));
				}
			}
			return "S_OK";
		} catch (NumberFormatException e) {
			return "FA_INVALID_PARAMETER";
		}
	}

	/**
	 * create: a new field over the page with the request's properties, kept by a new taskId;
	 * the request's onTextChanged and onReturnKey name its callbacks. beginedit, destroy and
	 * property act on the field of the request's taskId; property sets what the request names
	 * and answers all properties.
	 */
	private void dispatchEditText(int what, JSONObject request, HashMap<String, Object> map) {
		if (what == 41) {
			if (editLayout == null) {
				editLayout = new RelativeLayout(this);
				resizeLayout.addView(editLayout, 1);
			}
			WebViewEditText edit = new WebViewEditText(this);
			editLayout.addView(edit, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			edit.attach(this);
			String code = setEditProperties(edit, request);
			if (!"S_OK".equals(code)) {
				edit.detach();
				editLayout.removeView(edit);
			} else {
				String taskId = MiscUtils.generateUuid();
				edit.properties = request;
				try {
					request.put("taskId", taskId);
				} catch (JSONException e) {
				}
				edit.callback = this;
				editTexts.put(taskId, edit);
				map.put("taskId", taskId);
			}
			map.put("code", code);
			return;
		}
		WebViewEditText edit = editTexts.get(request.optString("taskId"));
		if (edit == null) {
			map.put("code", "FA_TASK_NOT_FOUND");
		} else if (what == 42) {
			edit.setProperty("hide", "0");
			edit.requestFocus();
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(edit, 0);
			map.put("code", "S_OK");
		} else if (what == 43) {
			edit.detach();
			editLayout.removeView(edit);
			editTexts.remove(request.optString("taskId"));
			map.put("code", "S_OK");
		} else {
			map.put("code", setEditProperties(edit, request));
			JSONObject result = new JSONObject();
			try {
				for (String key : EDIT_PROPERTIES) {
					result.put(key, edit.getProperty(key));
				}
			} catch (JSONException e) {
			}
			map.put("result", result);
		}
	}

	@Override
	public void onTextChanged(WebViewEditText view, String text) {
		invokeCallback(view.properties.optString("onTextChanged"), json("taskId", view.properties.optString("taskId"), "text", text));
	}

	@Override
	public void onReturnKey(WebViewEditText view) {
		invokeCallback(view.properties.optString("onReturnKey"), json("taskId", view.properties.optString("taskId"), "text", view.getText().toString()));
	}

	// ---- push, share and login

	@Override
	public JSONObject getPushMessage() {
		Bundle bundle = pushMessage;
		return bundle == null ? null : toJson(bundle);
	}

	/**
	 * Keeps a message for /sys/getpushmessage/ and gives the bundle to the callback registered
	 * for its event.
	 */
	public void handlePushMessage(Bundle bundle) {
		if (bundle.containsKey("message")) {
			pushMessage = bundle;
		}
		String event = bundle.getString("event");
		if (event != null) {
			invokeCallback(proxy.eventCallbacks.get(event.toLowerCase()), toJson(bundle));
		}
	}

	/**
	 * The bundle's entries as JSON; a value JSON can't hold, such as NaN, is left out.
	 */
	private static JSONObject toJson(Bundle bundle) {
		JSONObject json = new JSONObject();
		for (String key : bundle.keySet()) {
			try {
				json.put(key, JSONObject.wrap(bundle.get(key)));
			} catch (JSONException e) {
			}
		}
		return json;
	}

	/**
	 * The targets reachable through the SDKs the app has: Tencent and Weibo.
	 */
	@Override
	public boolean isShareSupported(String type) {
		return "qq".equals(type) || "qzone".equals(type) || "d.weibo.com".equals(type);
	}

	@Override
	public void processShare(JSONObject request, HashMap<String, Object> map) {
		requestHandler.handle(50, request, map);
	}

	private void share(JSONObject request, HashMap<String, Object> map) {
		String type = request.optString("type");
		if ("qq".equals(type) || "qzone".equals(type)) {
			Bundle params = new Bundle();
			params.putString("title", request.optString("title"));
			params.putString("summary", request.optString("content"));
			params.putString("targetUrl", request.optString("url"));
			params.putString("imageUrl", request.optString("image"));
			QqAuthListener listener = new QqAuthListener("SHARE", request.optString("callback"));
			if ("qq".equals(type)) {
				getTencent().shareToQQ(this, params, listener);
			} else {
				getTencent().shareToQzone(this, params, listener);
			}
		} else if ("d.weibo.com".equals(type)) {
			SinaWeiboShareActivity.pendingRequest = request;
			SinaWeiboShareActivity.pendingParams = map;
			Intent intent = new Intent(this, SinaWeiboShareActivity.class);
			intent.putExtra(SinaWeiboShareActivity.startFlagExtra, "startWeiBo");
			startActivity(intent);
		} else {
			invokeCallback(request.optString("callback"), json("code", "FA_NO_SHARE_INTERFACE"));
		}
	}

	private Tencent getTencent() {
		if (tencent == null) {
			tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		}
		return tencent;
	}

	@Override
	public void processQuickLogin(JSONObject request, HashMap<String, Object> map) {
		requestHandler.handle(51, request, map);
	}

	/**
	 * Gives the share's result to the page: code S_OK, FA_CANCEL or FA_ERROR, and the message as
	 * reason.
	 */
	public void handleWeiboResponse(com.sina.weibo.sdk.api.a.e response) {
		invokeCallback(SinaWeiboShareActivity.pendingRequest.optString("callback"),
				json("code", response.b == 0 ? "S_OK" : response.b == 1 ? "FA_CANCEL" : "FA_ERROR", "reason", response.c));
	}

	/**
	 * Shares the title, content and url as one text; a share the Weibo app does not take ends
	 * in FA_ERROR.
	 */
	public void shareToSinaWeibo(com.sina.weibo.sdk.api.a.i api, JSONObject params) {
		String text = (params.optString("title") + " " + params.optString("content") + " " + params.optString("url")).trim();
		if (!api.a(this, text)) {
			com.sina.weibo.sdk.api.a.j response = new com.sina.weibo.sdk.api.a.j();
			response.b = 2;
			response.c = "Share not sent";
			handleWeiboResponse(response);
		}
	}

	public void sendTencentCallback(JSONObject result, String callback) {
		invokeCallback(callback, result);
	}
}
