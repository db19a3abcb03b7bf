/*
 * Contract for one audio clip that is either recorded and uploaded or downloaded and played, with
 * a tag, readiness and duration, reporting events to an AudioListener.
 */
package com.garvaria.seekmei.UtilityHelper.audio;

public interface AudioItem
{
	public void setListener(AudioListener listener);
	public void setFilePath(String path);
	public void setStreaming(boolean streaming);
	public boolean start();
	public void finish();
	public void setUploadUrl(String url);
	public void reset();

	public void setTag(String tag);
	
	public boolean play();
	
	public String getFilePath();
	public boolean isStreaming();
	
	public String getTag();
	
	public void cancelAutoPlay();
	
	public boolean isReady();
	
	public long getDuration();
}
