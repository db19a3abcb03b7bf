/*
 * Contract for the object held as proxy.bridge and used by the forwarders and the audio listeners.
 * Each process method takes a page request as JSON plus a parameter map and returns nothing. A few
 * query methods return values directly, and the delivery methods carry transfer progress and audio
 * results back out.
 */
package com.garvaria.seekmei;

import com.garvaria.seekmei.UtilityHelper.upload.FileUploader;
import com.garvaria.seekmei.UtilityHelper.upload.HttpFileDownloader;

import java.util.HashMap;

import org.json.JSONObject;

public interface ProxyHandler {
	void processMap(JSONObject request, HashMap<String, Object> map);
	void processInputBox(JSONObject request, HashMap<String, Object> map);
	void processOpenBrowser(JSONObject request, HashMap<String, Object> map);
	void processGetContactList(JSONObject request, HashMap<String, Object> map);
	void processExitProgram(JSONObject request, HashMap<String, Object> map);
	void processShare(JSONObject request, HashMap<String, Object> map);
	void processPlaySound(JSONObject request, HashMap<String, Object> map);
	void processQuickLogin(JSONObject request, HashMap<String, Object> map);
	void processVibrate(JSONObject request, HashMap<String, Object> map);
	void processBrowseImage(JSONObject request, HashMap<String, Object> map);
	void processDial(JSONObject request, HashMap<String, Object> map);
	void processPasteboard(JSONObject request, HashMap<String, Object> map);
	void processOpenUrl(JSONObject request, HashMap<String, Object> map);
	void processScanQrcode(JSONObject request, HashMap<String, Object> map);
	void processWebTextViewEdit(JSONObject request, HashMap<String, Object> map);
	void processWebTextViewDestroy(JSONObject request, HashMap<String, Object> map);
	void processWebTextViewProperty(JSONObject request, HashMap<String, Object> map);
	void processSavePhoto(JSONObject request, HashMap<String, Object> map);
	/**
	 * Reached from AudioPlayListener and AudioRecordListener with the token's stored request and a
	 * ParamMap whose op is play_ok, play_failed or record_failed, plus the item, errorCode,
	 * errorDescription and AudioArgs.
	 */
	void deliverAudioResult(JSONObject request, HashMap<String, Object> map);
	void processWebTextViewCreate(JSONObject request, HashMap<String, Object> map);
	void processGetLocation(JSONObject request, HashMap<String, Object> map);
	void processSelectPhoto(JSONObject request, HashMap<String, Object> map);

	/**
	 * Unlike the process methods, most of these queries return their answer to the caller;
	 * getPhoneNumber returns nothing.
	 */
	boolean isSessionKeyValid(String key);
	boolean isShareSupported(String type);
	void getPhoneNumber(HashMap<String, Object> map);
	JSONObject getPushMessage();
	int getNetworkType(HashMap<String, Object> map);
	/**
	 * Called by the download forwarders on every progress event. payload is the task payload
	 * with a "response" key added.
	 */
	void deliverDownloadResponse(HttpFileDownloader downloader, byte progress, int errorCode, JSONObject payload);
	/**
	 * Upload counterpart of deliverDownloadResponse, called from HttpResponseForwarder on every
	 * progress event.
	 */
	void deliverUploadResponse(FileUploader uploader, byte progress, int errorCode, JSONObject payload);
}
