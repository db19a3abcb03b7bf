/*
 * Downloads a URL over HttpURLConnection into a file or a string on a DownloadThread, reporting
 * progress through a DownloadCallback. start aborts any running worker, clears and stores the
 * request, then starts a worker that calls download. download fills contentLength,
 * downloadedBytes, compressed, content and connection, which the thread reads for its final
 * report. A file download is written to the path plus .tmp and renamed over the path only once the
 * stream ends.
 */
package com.garvaria.seekmei.UtilityHelper.upload;

import android.util.Log;
import android.webkit.CookieManager;

import com.garvaria.seekmei.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class HttpFileDownloader
{
	public String tag = null;
	public DownloadCallback callback = null;
	public String url = null;
	public JSONObject params = null;
	public String filePath = null;
	boolean compressed = false;
	private boolean inMemory = false;
	String content = null;

	long contentLength = 0;
	long downloadedBytes = 0;
	HttpURLConnection connection = null;

	/**
	 * Holds in-flight progress at 99 or less, so only the final report can read 100.
	 */
	public static int clampPercent(int percent)
	{
		if(percent > 99)
			return 99;
		return percent;
	}

	Thread worker = null;
	private void startWorker()
	{
		this.worker = new DownloadThread(this);
		this.worker.start();
	}

	/**
	 * Interrupts a running worker, waits up to 2 s for it, then deletes its partial .tmp file. An
	 * ended download leaves the path's .tmp alone, as another download may be writing it.
	 */
	private void abort()
	{
		if(this.connection != null)
		{
			try
			{
				this.connection.disconnect();
			}
			catch(Exception e)
			{}
			this.connection = null;
		}

		if(null != this.worker)
		{
			this.worker.interrupt();
			try
			{
				this.worker.join(2000);
			}
			catch(InterruptedException e)
			{}
			this.worker = null;
			if(this.filePath != null)
				FileUtils.deleteFile(this.filePath + ".tmp");
		}
	}

	/**
	 * Clears the request and counters but not compressed, content or connection, which download
	 * resets itself.
	 */
	private void reset()
	{
		this.url = null;
		this.params = null;
		this.filePath = null;
		this.callback = null;
		this.tag = null;
		this.contentLength = 0;
		this.downloadedBytes = 0;
	}

	final int download()
	{
		int timeout;
		JSONObject json = new JSONObject();
		HttpURLConnection conn;
		InputStream inputStream;
		String encoding;
		this.compressed = false;
		this.inMemory = false;
		this.contentLength = 0;
		this.downloadedBytes = 0;
		this.connection = null;
		this.content = null;
		OutputStream outputStream = null;
		try
		{
			timeout = 30 * 1000;
			if(this.params != null)
				timeout = this.params.optInt("timeout", 30000);

			String cookie;
			try
			{
				// Cookies that CookieManager holds for the URL are sent; a lookup failure sends an
				// empty Cookie header.
				cookie = CookieManager.getInstance().getCookie(url);
			}
			catch(Exception e1)
			{
				e1.printStackTrace();
				cookie = null;
			}
			if(cookie == null)
				cookie = "";
			Log.d(this.getClass().getSimpleName(), "url : " + url);
			conn = (HttpURLConnection)(new URL(url)).openConnection();
			this.connection = conn;
			this.connection.setRequestProperty("Cookie", cookie);
			this.connection.setRequestProperty("Accept-Encoding", "identity");
			this.connection.setReadTimeout(timeout);
			this.connection.setDoInput(true);
			this.connection.setUseCaches(false);
			inputStream = this.connection.getInputStream();
			this.contentLength = this.connection.getContentLength();
			// An unknown length (-1) becomes Integer.MAX_VALUE, so the percent division stays
			// defined and near 0.
			if(0 >= this.contentLength)
				this.contentLength = Integer.MAX_VALUE;
			encoding = this.connection.getContentEncoding();
			// With no Content-Encoding header, an unknown length is treated as gzip, which lets
			// DownloadThread accept a body shorter than contentLength.
			if(encoding == null)
			{
				if(-1 == this.connection.getContentLength())
					encoding = "gzip";
				else
					encoding = "";
			}
			this.compressed = ("gzip".compareToIgnoreCase(encoding) == 0) || ("deflate".compareToIgnoreCase(encoding) == 0);
			if(inputStream != null)
			{
				if(this.filePath == null)
				{
					this.inMemory = true;
					outputStream = new ByteArrayOutputStream();
				}
				else
				{
					try
					{
						File tmpFile = new File(this.filePath + ".tmp");
						if(tmpFile.exists())
							tmpFile.delete();
						File parent = tmpFile.getParentFile();
						if(!parent.exists())
							parent.mkdirs();
						tmpFile.createNewFile();
						outputStream = new FileOutputStream(tmpFile);
					}
					catch(Exception e)
					{
						e.printStackTrace();
						conn.disconnect();
						this.connection = null;
						return -3;
					}
				}

				byte[] data = new byte[1024];

				int count;
				boolean hasIdle = false;
				while(true)
				{
					count = inputStream.read(data);
					if(-1 == count)
					{
						// The first end of stream sleeps 100 ms and reads again. Only two ends in
						// a row finish, and any data in between clears hasIdle.
						if(!hasIdle)
						{
							hasIdle = true;
							try
							{
								//	sleep 100ms to check more data
								Thread.sleep(100);
							}
							catch(InterruptedException e){}
							continue;
						}
						
						//	Done
						try
						{
							if(this.inMemory)
							{
								// In-memory downloads take the byte count as their length, so
								// DownloadThread sees a complete body; the text uses the platform
								// default charset.
								this.contentLength = this.downloadedBytes;
								if(0 >= this.contentLength)
									this.contentLength = Integer.MAX_VALUE;
								this.content = new String(((ByteArrayOutputStream)outputStream).toByteArray());
							}
						}
						catch(Exception e)
						{}
						break;
					}
					
					//	Has data to read
					hasIdle = false;

					if(count > 0)
					{
						outputStream.write(data, 0, count);
						this.downloadedBytes += count;
						if(this.callback != null && !this.inMemory)
						{
							json.put("TransferedSize", this.downloadedBytes);
							// Progress goes out per chunk only for file downloads and reuses one
							// json object; 2048 of 4096 bytes reports 50.
							this.callback.onProgress(this, (byte)HttpFileDownloader.clampPercent((int)(this.downloadedBytes * 100 / this.contentLength)), 0, json);
						}
					}
				}

				try
				{
					if(!this.inMemory){
						outputStream.flush();
					}
					outputStream.close();
				}
				catch(Exception e)
				{}
				try
				{
					conn.disconnect();
					this.connection = null;
				}
				catch(Exception e)
				{}

				if(!this.inMemory)
				{
					// The old target is deleted before the rename so the .tmp can take its name.
					FileUtils.deleteFile(this.filePath);
					File tempFile = new File(this.filePath + ".tmp");
					tempFile.renameTo(new File(this.filePath));
				}
				
				return 0;
			}
			return -2;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			try
			{
				if(outputStream != null)
					outputStream.close();
				this.connection.disconnect();
			}
			catch(Exception e2)
			{}
			if(!this.inMemory)
				FileUtils.deleteFile(this.filePath + ".tmp");
			this.connection = null;
			
			// A failure before the length was read leaves 0, which is replaced here so
			// DownloadThread's percent division cannot divide by zero.
			if(this.contentLength == 0)
				this.contentLength = Long.MAX_VALUE;
			
			return -1;
		}
	}

	/**
	 * tag is overwritten here, so a tag TaskManager set earlier on this downloader survives only
	 * if it is passed again as tag.
	 */
	public final void start(String url, JSONObject params, String filePath, DownloadCallback callback, String tag)
	{
		this.abort();
		this.reset();

		this.url = url;
		this.params = params;
		this.filePath = filePath;
		this.callback = callback;
		this.tag = tag;

		this.startWorker();
	}

	/**
	 * Reruns the stored request from scratch on a new worker; download resets the counters and
	 * rewrites the .tmp.
	 */
	public final void restart()
	{
		this.abort();

		this.startWorker();
	}

	@Override
	public final void finalize()
	{
		this.abort();
		this.reset();
	}
}
