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
		return;
	}
	
	public final void onProgress(FileUploader thizz, byte percent, int ec, JSONObject extra)
	{
		if(ec != 0)
		{
			//	Uploader failed;
			this.owner.listener.onFailure(this.owner, -1, "Uploader failed", new ParamMap());
		}
		else if(100 == percent)
		{
			ParamMap data = new ParamMap();
			data.put("response", extra);
			this.owner.listener.onStart(this.owner);
			this.owner.uploaded = true;
		}
	}
}
