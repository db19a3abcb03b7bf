/*
 * Forwards download progress events to proxy.bridge. It looks up the downloader's task by tag and
 * sends the task's payload with the event's JSON under "response". On error it also deletes the
 * partial .tmp file.
 */
package com.garvaria.seekmei;

import com.garvaria.seekmei.UtilityHelper.upload.DownloadCallback;
import com.garvaria.seekmei.UtilityHelper.upload.HttpFileDownloader;
import com.garvaria.seekmei.UtilityHelper.upload.Task;

import org.json.JSONException;
import org.json.JSONObject;

final class DownloadResponseForwarder implements DownloadCallback {
	
	final HttpRequestProxy proxy;

	DownloadResponseForwarder(HttpRequestProxy proxy) {
		this.proxy = proxy;
	}
	
	@Override
	public final void onProgress(HttpFileDownloader downloader, byte progress, int errorCode,
			JSONObject jsonObject) {
		Task task;
		// A finished or failed download removes its task, and any other event only reads it.
		// Example: progress 40 with errorCode 0 keeps the task; progress 100, or errorCode 3,
		// removes it.
		if (errorCode == 0 && 100 <= progress || errorCode != 0) {
			task = proxy.downloadManager.removeTask(downloader.tag);
		}
		else {
			task = proxy.downloadManager.getTask(downloader.tag);
		}
		if (task != null) {
			if (errorCode != 0) {
				if (task.downloader.filePath != null) {
					FileUtils.deleteFile(task.downloader.filePath + ".tmp");
				}
			}
			JSONObject payload = null;
			if (task != null) {
				try {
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
