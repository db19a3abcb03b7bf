/*
 * Receives start, completion and failure events of an AudioItem; ec is 0 on normal completion and
 * negative otherwise.
 */
package com.garvaria.seekmei.UtilityHelper.audio;

import com.garvaria.seekmei.UtilityHelper.ParamMap;

public interface AudioListener
{
	public void onStart(AudioItem item);
	public void onComplete(AudioItem item, int ec, String msg, ParamMap extra);
	public void onFailure(AudioItem item, int ec, String msg, ParamMap extra);
}
