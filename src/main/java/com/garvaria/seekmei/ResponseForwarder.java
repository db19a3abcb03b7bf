/*
 * Forwards download progress to proxy.bridge like DownloadResponseForwarder, adding the event JSON
 * under "response" to the task's payload, but it leaves any partial file in place on error.
 */
package com.garvaria.seekmei;

import com.garvaria.seekmei.UtilityHelper.upload.DownloadCallback;
import com.garvaria.seekmei.UtilityHelper.upload.HttpFileDownloader;
import com.garvaria.seekmei.UtilityHelper.upload.Task;

import org.json.JSONException;
import org.json.JSONObject;

final class ResponseForwarder implements DownloadCallback {
	
	final HttpRequestProxy proxy;

	ResponseForwarder(HttpRequestProxy proxy) {
		this.proxy = proxy;
	}
	
	@Override
	public final void onProgress(HttpFileDownloader downloader, byte progress, int errorCode,
			JSONObject jsonObject) {
		Task task;
		// Completion (progress 100 without error) or any error removes the task; earlier events
		// only read it.
		if (errorCode == 0 && 100 <= progress || errorCode != 0) {
			task = proxy.downloadManager.removeTask(downloader.tag);
		}
		else {
			task = proxy.downloadManager.getTask(downloader.tag);
		}
		if (task != null) {
			JSONObject payload = null;
			if (task != null) {
				try {
					// An extra that is not a JSONObject throws here and is ignored, so a fresh
					// empty payload is sent instead.
					payload = (JSONObject)task.extra;
				}
				catch (Exception e) {}
			}
			if (payload == null) {
				payload = new JSONObject();
			}
			try {
				payload.put("response", jsonObject);
			} catch (JSONException e) {}
			if (proxy.bridge != null) {
				proxy.bridge.deliverDownloadResponse(downloader, progress, errorCode, payload);
			}
		}
	}

}
