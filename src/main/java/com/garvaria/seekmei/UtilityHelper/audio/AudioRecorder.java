/*
 * Records microphone audio to a temporary AMR-NB file and uploads it, or downloads a clip from a
 * URL and plays it, behind the AudioItem interface. The streaming flag picks the mode: start
 * either launches an AudioDownloadThread or begins recording. finish stops everything and then,
 * when recording, uploads through FileUploader with an AudioUploadCallback, reports -2, or reports
 * onStart if auto play was cancelled. The download thread and upload callback write the
 * package-private status fields directly. releaseResources, shared by start, finish, reset and the
 * recorder error, tears down the recorder, player, uploader and worker.
 */
package com.garvaria.seekmei.UtilityHelper.audio;

import android.annotation.TargetApi;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.garvaria.seekmei.AudioUtils;
import com.garvaria.seekmei.FileUtils;
import com.garvaria.seekmei.StringUtils;
import com.garvaria.seekmei.UtilityHelper.ParamMap;
import com.garvaria.seekmei.UtilityHelper.upload.FileUploader;

import java.io.File;

import org.json.JSONObject;

@TargetApi(10)
public final class AudioRecorder implements AudioItem, AudioListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaRecorder.OnErrorListener
{
	private MediaPlayer player;
	private MediaRecorder recorder;

	private String tag;
	private JSONObject params;
	/**
	 * Defaults to this object, whose listener methods are empty, so events are dropped until
	 * setListener is given a real listener; passing null restores that default.
	 */
	AudioListener listener = this;
	
	public final void setListener(AudioListener listener)
	{
		if(null == listener)
			this.listener = this;
		else
			this.listener = listener;
	}
	
	long duration = -1;
	public final long getDuration()
	{
		return duration;
	}

	//data
	File file;
	String uploadUrl;

	//status
	boolean ready = false;
	boolean uploaded = false;
	boolean downloaded = false;

	private boolean streaming = false;
	private boolean autoPlay = true;

	/**
	 * Nulling worker is what tells a running AudioDownloadThread to stop before it touches the
	 * owner. Exceptions from stopping or interrupting the thread are swallowed, so release always
	 * finishes.
	 */
	private synchronized void releaseResources()
	{
		if(null != this.recorder)
		{
			// stop throws when nothing was recorded yet; release must still run
			try
			{
				this.recorder.stop();
			}
			catch(Exception e)
			{}
			this.recorder.release();
			this.recorder = null;
		}
		if(null != this.player)
		{
			this.player.stop();
			this.player.release();
			this.player = null;
		}
		if(null != this.uploader)
		{
			this.uploader.cancel();
			this.uploader = null;
		}
		if(null != this.worker)
		{
			try
			{
				this.worker.stop();
			}
			catch(Exception e)
			{}
			try
			{
				this.worker.interrupt();
			}
			catch(Exception e)
			{}
			this.worker = null;			
		}
	}

	public final void setFilePath(String path)
	{
		this.file = new File(path);
		// A missing file, or one of 32 bytes or less, leaves ready false and duration unchanged.
		if(this.file != null &&this.file.exists() && this.file.length() > 32)
		{
			this.ready = true;
			this.duration = AudioUtils.getDuration(this.file);
		}
	}

	public final void setUploadUrl(String url)
	{
		this.uploadUrl = url;
	}

	public final void setStreaming(boolean streaming)
	{
		this.streaming = streaming;
	}

	public final void reset()
	{
		this.releaseResources();
		
		this.listener = this;
		this.file = null;
		this.uploadUrl = null;
		this.params = null;
		this.ready = false;
		this.uploaded = false;
		this.downloaded = false;
		this.streaming = false;
		this.autoPlay = true;
		this.duration = -1;
	}
	
	public final void setTag(String tag)
	{
		this.tag = tag;
	}
	
	public final String getTag()
	{
		return this.tag;
	}
	
	public final boolean start()
	{
		boolean ok = false;
		// When already ready, nothing starts and false is returned; reset clears ready.
		if(!this.ready)
		{
			this.releaseResources();

			if(!this.streaming)
			{
				this.worker = new AudioDownloadThread(this);
				this.worker.start();
				ok = true;
			}
			else
			{
				this.file = FileUtils.createTempFile("amr");
				this.ready = false;
				this.uploaded = false;
				this.downloaded = false;
				
				this.streaming = true;
				
				// MediaRecorder needs this order: source before output format, format before
				// output file and encoder, then prepare before start.
				this.recorder = new MediaRecorder();
				this.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				this.recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				this.recorder.setOutputFile(this.file.getAbsolutePath());
				this.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				this.recorder.setOnErrorListener(this);
				try
				{
					this.recorder.prepare();
					this.recorder.start();
					ok = true;
				}
				catch(Exception e)
				{
					// On failure the recorder is released and start returns false, with file still
					// pointing at the new temp path.
					e.printStackTrace();
					this.recorder.release();
					this.recorder = null;
				}
			}
		}
		return ok;
	}

	public final void finish()
	{
		this.releaseResources();
		
		// The same 32-byte floor as setFilePath decides whether a recording counts as usable.
		if(this.file != null &&this.file.exists() && this.file.length() > 32)
			this.ready = true;

		if(this.streaming)
		{
			this.duration = AudioUtils.getDuration(this.file);
			if(!this.uploaded && this.autoPlay)
			{
				if(!this.streaming)
				{
					this.start();
				}
				else
				{
					// Upload needs both a usable recording and a non-empty URL.
					if(this.ready && !StringUtils.isEmpty(this.uploadUrl))
					{
						this.uploader = new FileUploader();
						this.uploader.start(this.uploadUrl, this.params, this.file.getAbsolutePath(), new AudioUploadCallback(this), "");
					}
					else
					{
						//	Url is invalid
						this.listener.onFailure(this, -2, "Audio recored failed or Url is invalid", new ParamMap());
					}
				}
			}
			if(!this.autoPlay)
				this.listener.onStart(this);
		}
	}

	public final String getFilePath()
	{
		// Needs file to be set by setFilePath, start or a finished download.
		return this.file.getAbsolutePath();
	}
	
	public final void cancelAutoPlay()
	{
		this.autoPlay = false;
	}
	
	public final boolean isReady()
	{
		return this.ready;
	}
	
	public final boolean isStreaming()
	{
		return this.streaming;
	}

	private FileUploader uploader;
	volatile Thread worker;

	/**
	 * Synchronized with releaseResources, since both replace or clear player; any earlier player
	 * is stopped and released first. Returns false when not ready or when the data source cannot
	 * be prepared or started.
	 */
	public final synchronized boolean play()
	{
		boolean ok = false;
		if(this.ready)
		{
			if(null != this.player)
			{
				this.player.stop();
				this.player.release();
			}
			this.player = new MediaPlayer();
			this.player.setOnErrorListener(this);
			this.player.setOnCompletionListener(this);
			try
			{
				this.player.setDataSource(this.file.getAbsolutePath());
				this.player.prepare();
				this.player.start();
				ok = true;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return ok;
	}

	public final void onStart(AudioItem item)
	{
	}

	public final void onComplete(AudioItem item, int ec, String msg, ParamMap extra)
	{
	}

	public final void onCompletion(MediaPlayer player)
	{
		this.listener.onComplete(this, 0, "", new ParamMap());
	}

	/**
	 * A recorder error releases everything and reports -3 through onFailure.
	 */
	public final void onError(MediaRecorder mr, int what, int extra)
	{
		this.releaseResources();	
		this.listener.onFailure(this, -3, "Audio streaming record error", new ParamMap());
	}

	/**
	 * Playback errors go through onComplete with -4. Returning true keeps MediaPlayer from calling
	 * onCompletion as well.
	 */
	public final boolean onError(MediaPlayer player, int what, int extra)
	{
		this.listener.onComplete(this, -4, "Audio play error", new ParamMap());
		return true;
	}

	public final void onFailure(AudioItem item, int ec, String msg, ParamMap extra)
	{
	}
}
