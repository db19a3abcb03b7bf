package com.garvaria.seekmei.UtilityHelper.upload;

import org.json.JSONObject;

public interface UploadCallback {
	/**
	 * Called with errno 0 while data is written, then once at the end. progress is a percentage of
	 * the declared length.
	 */
	public abstract void onProgress(FileUploader uploader, byte progress, int errno, JSONObject response);
}
