package com.garvaria.seekmei.UtilityHelper.upload;

import org.json.JSONObject;

/**
 * progress runs 0 to 100 and errorCode is 0 or negative. It is called repeatedly while writing to
 * a file and once at the end.
 */
public interface DownloadCallback
{
	public void onProgress(HttpFileDownloader downloader, byte progress, int errorCode, JSONObject response);
}
