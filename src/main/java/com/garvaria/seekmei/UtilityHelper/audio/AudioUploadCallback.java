package com.garvaria.seekmei.UtilityHelper.audio;

import com.garvaria.seekmei.UtilityHelper.ParamMap;
import com.garvaria.seekmei.UtilityHelper.upload.FileUploader;
import com.garvaria.seekmei.UtilityHelper.upload.UploadCallback;

import org.json.JSONObject;

/**
 * Any nonzero ec reports -1 through onFailure. At 100 percent the owner reports onStart and is
 * marked uploaded. Progress in between is ignored.
 */
final class AudioUploadCallback implements UploadCallback
{
	private final AudioRecorder owner;
	
	AudioUploadCallback(AudioRecorder owner)
	{
		this.owner = owner;
	}
	
	public final void onProgress(FileUploader uploader, byte percent, int ec, JSONObject response)
	{
		if(ec != 0)
		{
			//	Uploader failed;
			this.owner.listener.onFailure(this.owner, -1, "Uploader failed", new ParamMap());
		}
		else if(100 == percent)
		{
			this.owner.listener.onStart(this.owner);
			this.owner.uploaded = true;
		}
	}
}
