package com.garvaria.seekmei;

import com.garvaria.seekmei.UtilityHelper.upload.FileUploader;
import com.garvaria.seekmei.UtilityHelper.upload.HttpFileDownloader;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Callback surface for page requests and transfer results. Each process method takes the request
 * JSON and a map of extra arguments.
 */
public interface ProxyHandler {
	void processAuth(JSONObject request, HashMap<String, Object> map);
	void processExit(JSONObject request, HashMap<String, Object> map);
	void processQuery(JSONObject request, HashMap<String, Object> map);
	void processStart(JSONObject request, HashMap<String, Object> map);
	void processStop(JSONObject request, HashMap<String, Object> map);
	void processPause(JSONObject request, HashMap<String, Object> map);
	void processResume(JSONObject request, HashMap<String, Object> map);
	void processFetch(JSONObject request, HashMap<String, Object> map);
	void processReset(JSONObject request, HashMap<String, Object> map);
	void processUpdateState(JSONObject request, HashMap<String, Object> map);
	void processLoad(JSONObject request, HashMap<String, Object> map);
	void processSave(JSONObject request, HashMap<String, Object> map);
	void processDelete(JSONObject request, HashMap<String, Object> map);
	void processUpdate(JSONObject request, HashMap<String, Object> map);
	void processSync(JSONObject request, HashMap<String, Object> map);
	void processCreate(JSONObject request, HashMap<String, Object> map);
	void processRemove(JSONObject request, HashMap<String, Object> map);
	void processSend(JSONObject request, HashMap<String, Object> map);
	/**
	 * The audio listeners call this with the request JSON from their token pair. The map's "op"
	 * entry is "play_ok", "play_failed" or "record_failed".
	 */
	void processRecord(JSONObject request, HashMap<String, Object> map);
	void processPlay(JSONObject request, HashMap<String, Object> map);
	void processCancel(JSONObject request, HashMap<String, Object> map);
	void processRequest(JSONObject request, HashMap<String, Object> map);

	boolean isAvailable(String pView);
	boolean isShareSupported(String pView);
	void release(HashMap<String, Object> map);
	JSONObject createPayload();
	int parseStatus(HashMap<String, Object> pms);
	/**
	 * Called by the download forwarders on every progress event. jsonObject is the task payload
	 * with a "response" key added.
	 */
	void deliverResponse(HttpFileDownloader downloader, byte progress, int errorCode, JSONObject jsonObject);
	/**
	 * Upload counterpart of deliverResponse, called from HttpResponseForwarder on every progress
	 * event.
	 */
	void deliverChannelResponse(FileUploader uploader, byte progresss, int errorCode, JSONObject jsonObject);
}
