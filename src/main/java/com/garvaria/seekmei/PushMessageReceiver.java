/*
 * Receives push-service callbacks through FrontiaPushMessageReceiver, logs each one, and packs its
 * fields into a Bundle whose "event" key names the callback. updateContent then adds a line to a
 * running text log and sends the bundle to MainActivity, either by calling the live instance
 * directly or by starting the activity. onBind and onUnbind also record the bind state in
 * PrefsUtils, and onBind keeps the latest ids in static fields.
 */
package com.garvaria.seekmei;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class PushMessageReceiver extends FrontiaPushMessageReceiver {

	/**
	 * Value stored under "type" in every bundle updateContent sends; it is this class's simple
	 * name.
	 */
	public static final String receiverType = PushMessageReceiver.class.getSimpleName();
	/**
	 * Overwritten by every onBind, whether or not it succeeded; empty strings until then.
	 */
	public static String appId = "";
	public static String userId = "";
	public static String channelId = "";
	public static String requestId = "";
	public static final String logTag = PushMessageReceiver.class.getSimpleName();
	
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		Log.d(logTag, responseString);
		
		// Only a successful bind sets the flag, but the ids below are stored even on failure.
		if (errorCode == 0) {
			PrefsUtils.setBindFlag(context, true);
		}
		
		PushMessageReceiver.appId = appid;
		PushMessageReceiver.userId = userId;
		PushMessageReceiver.channelId = channelId;
		PushMessageReceiver.requestId = requestId;
		
		Bundle bundle = new Bundle();
		bundle.putString("event", "onBind");
		bundle.putInt("errorCode", errorCode);
		bundle.putString("appId", appid);
		bundle.putString("userId", userId);
		bundle.putString("channelId", channelId);
		bundle.putString("requestId", requestId);
		
		updateContent(context, responseString, bundle, false);
	}

	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> successTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode 
				+ " sucessTags=" + successTags + " failTags=" + failTags 
				+ " requestId=" + requestId;
		Log.d(logTag, responseString);
		
		Bundle bundle = new Bundle();
		bundle.putString("event", "onDelTags");
		bundle.putInt("errorCode", errorCode);
        // Bundle keys are sucessTags and failTags exactly as written; readers must use the same
        // spelling.
        bundle.putStringArray("sucessTags", successTags.toArray(new String[0]));
        bundle.putStringArray("failTags", failTags.toArray(new String[0]));
        bundle.putString("requestId", requestId);
		
		updateContent(context, responseString, bundle, false);
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		// The log line omits requestId, though the bundle below still carries it.
		String responseString = "onListTags errorCode=" + errorCode + " tags=" + tags;
		Log.d(logTag, responseString);
		
		Bundle bundle = new Bundle();
		bundle.putString("event", "onListTags");
		bundle.putInt("errorCode", errorCode);
		bundle.putStringArray("tags", tags.toArray(new String[0]));
		bundle.putString("requestId", requestId);
		updateContent(context, responseString, bundle, false);

	}

	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		String messageString = "message=\"" + message
				+ "\" customContentString=" + customContentString;
		Log.d(logTag, messageString);

		Bundle bundle = new Bundle();
		bundle.putString("event", "onMessage");
        // An empty title keeps the same keys as the notification bundle, where title is real.
        bundle.putString("title", "");
		bundle.putString("message", message);
		bundle.putString("customContentString", customContentString);
		updateContent(context, messageString, bundle, false);
	}

	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		String notifyString = " title=\"" + title + "\" description=\""
				+ description + "\" customContent=" + customContentString;
		Log.d(logTag, notifyString);

		Bundle bundle = new Bundle();
		// The event name is onNofity as written, and receivers must match that spelling.
		bundle.putString("event", "onNofity");
		bundle.putString("title", title);
		bundle.putString("message", description);
		bundle.putString("customContentString", customContentString);
		// bCallup true always starts MainActivity, even when an instance is live, so a tapped
		// notification brings the app up.
		updateContent(context, notifyString, bundle, true);
	}

	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> successTags, List<String> failTags, String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode
				+ " sucessTags=" + successTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		Log.d(logTag, responseString);
		
		Bundle bundle = new Bundle();
		bundle.putString("event", "onSetTags");
		bundle.putInt("errorCode", errorCode);
        bundle.putStringArray("sucessTags", successTags.toArray(new String[0]));
        bundle.putStringArray("failTags", failTags.toArray(new String[0]));
		bundle.putString("requestId", requestId);
		updateContent(context, responseString, bundle, false);
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode + " requestId = "	+ requestId;
		Log.d(logTag, responseString);
		
		// As with onBind, the flag changes only when errorCode is 0.
		if (errorCode == 0) {
			PrefsUtils.setBindFlag(context, false);
		}
		
		Bundle bundle = new Bundle();
		bundle.putString("event", "onUnbind");
		bundle.putInt("errorCode", errorCode);
		bundle.putString("requestId", requestId);
		
		updateContent(context, responseString, bundle, false);
	}
	
	/**
	 * Appends a timestamped line to PrefsUtils.pushLogText and tags the bundle with receiverType.
	 * It then hands the bundle to the live MainActivity, or starts MainActivity when there is none
	 * or bCallup is true.
	 */
	private static void updateContent(Context context, String content, Bundle bundle, boolean bCallup) {
		Log.d(logTag, "updateContent");
		// Concatenating "" turns a null pushLogText into the text "null" rather than throwing.
		PrefsUtils.pushLogText = PrefsUtils.pushLogText + "";
		// Lines are newline-separated, with no leading newline for the first. Example: log "a"
		// plus content "x" at 14:05:09 becomes "a\n14-05-09: x".
		if (!PrefsUtils.pushLogText.equals("")) {
			PrefsUtils.pushLogText =  PrefsUtils.pushLogText + "\n";
		}
		// A new formatter is made on each call; HH-mm-ss gives a 24-hour time with dashes, such as
		// 14-05-09.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("HH-mm-ss");
		
		PrefsUtils.pushLogText =  PrefsUtils.pushLogText + sDateFormat.format(new Date()) + ": ";
		PrefsUtils.pushLogText =  PrefsUtils.pushLogText + content;
		
		if (bundle == null) {
			bundle = new Bundle();
		}
		// type is set last, so it replaces any type key the caller put in.
		bundle.putString("type", receiverType);
		
		// A live instance gets the bundle directly, on the thread running this receiver.
		if ((MainActivity.instance != null) && !bCallup) {
			Log.d(logTag, "MainActivity.instance : " + MainActivity.instance);
			MainActivity.instance.handlePushMessage(bundle);
		}
		else {
			Log.d(logTag, "MainActivity.instance : " + MainActivity.instance + " , bCallup : " + bCallup);
			Intent intent = new Intent();
			intent.setClass(context.getApplicationContext(), MainActivity.class);
			// NEW_TASK is needed because the start comes from the application context, not an
			// activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			// The bundle's entries travel as intent extras.
			intent.putExtras(bundle);
			context.getApplicationContext().startActivity(intent);
		}
	}
}
