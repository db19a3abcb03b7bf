package com.garvaria.seekmei.UtilityHelper.upload;

import org.json.JSONObject;

/**
 * perc runs 0 to 100 and ec is 0 or negative. It is called repeatedly while writing to a file and
 * once at the end.
 */
public interface DownloadCallback
{
	public void onProgress(HttpFileDownloader thiz, byte perc, int ec, JSONObject res);
}
