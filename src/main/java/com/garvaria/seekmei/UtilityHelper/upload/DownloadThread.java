/*
 * Runs HttpFileDownloader.download on its own thread, turns the result into one final onProgress
 * call, then clears the owner's connection and worker. A nonzero result reports that code with the
 * percent capped at 99. A short body counts as success (code 0, percent 100) only when the
 * response was compressed, and otherwise reports -4. A complete body reports code 0 with the text
 * under data.
 */
package com.garvaria.seekmei.UtilityHelper.upload;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

final class DownloadThread extends Thread
{
	private final HttpFileDownloader owner;
	
	DownloadThread(HttpFileDownloader owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		int ec = this.owner.download();
		JSONObject res = new JSONObject();
		if(ec != 0)
		{
			if(this.owner.callback != null)
			{
				try
				{
					res.put("TransferedSize", this.owner.downloadedBytes);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				// download sets contentLength to a large value whenever the size is unknown or
				// zero, so this never divides by zero; 500 of 1000 bytes gives 50.
				this.owner.callback.onProgress(this.owner, (byte)HttpFileDownloader.clampPercent((int)(this.owner.downloadedBytes * 100 / this.owner.contentLength)), ec, res);
			}
		}
		else
		{
			//	Check data size
			Log.d("HttpFileDownloader", "transferedLength = " + this.owner.downloadedBytes + ", contentLength = " + this.owner.contentLength);
			if(this.owner.downloadedBytes < this.owner.contentLength)
			{
				int errorCode = owner.compressed ? 0 : -4;
				try
				{
					if(res.has("code"))
						res.put("ec", errorCode);
					else
						res.put("code", errorCode);
				}
				catch (Exception e)
				{}
				try
				{
					res.put("TransferedSize", this.owner.downloadedBytes);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				//	Download data size not enough.
				if(this.owner.callback != null)
					this.owner.callback.onProgress(this.owner, owner.compressed ? (byte)100 : (byte)HttpFileDownloader.clampPercent((int)(this.owner.downloadedBytes * 100 / this.owner.contentLength)), errorCode, res);
			}
			else
			{
				//	Done
				try
				{
					// Only in-memory downloads set content; file downloads send an empty data
					// string.
					res.put("data", this.owner.content == null ? "" : this.owner.content);
					if(res.has("code"))
					{
						res.put("ec", 0);
					}
					else
					{
						res.put("code", 0);
					}
				}
				catch(Exception e)
				{}
				if(this.owner.callback != null)
					this.owner.callback.onProgress(this.owner, (byte)(this.owner.downloadedBytes * 100 / this.owner.contentLength), 0, res);
			}
		}
		this.owner.connection = null;
		this.owner.worker = null;
	}
}
