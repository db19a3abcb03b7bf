/*
 * Handles recording callbacks for audio items by logging each event and dropping the item's token
 * from TokenRegistry, which is keyed by the item's tag. Only a failure is reported back: the
 * token's second value goes to proxy.bridge.deliverAudioResult as the request, with a
 * record_failed result map.
 */
package com.garvaria.seekmei;

import com.garvaria.seekmei.UtilityHelper.ParamMap;
import com.garvaria.seekmei.UtilityHelper.TokenPair;
import com.garvaria.seekmei.UtilityHelper.TokenRegistry;
import com.garvaria.seekmei.UtilityHelper.audio.AudioItem;
import com.garvaria.seekmei.UtilityHelper.audio.AudioListener;

import org.json.JSONObject;

final class AudioRecordListener implements AudioListener {
	
	final HttpRequestProxy proxy;
	
	AudioRecordListener(HttpRequestProxy proxy) {
		super();
		this.proxy = proxy;
	}

	@Override
	public final void onStart(AudioItem audioItem) {
		HttpRequestProxy.log("onRequest_AudioMsg|recordstart|AudioMessageEntity|setCallback|onSuccess");
		// Recording drops the token as soon as it starts, unlike playback, which keeps it until
		// the end.
		TokenRegistry.take(audioItem.getTag());
	}
	
	@Override
	public final void onComplete(AudioItem audioItem, int errorCode,
			String errorDescription, ParamMap audioArgs) {
		StringBuilder builder = new StringBuilder();
		builder.append("onRequest_AudioMsg|");
		builder.append("recordstart");
		builder.append("|AudioMessageEntity|setCallback|onPlay, errorCode = ");
		builder.append(errorCode);
		builder.append(", errorDescription = ");
		builder.append(errorDescription == null? "{null}" : errorDescription);
		HttpRequestProxy.log(builder.toString());
		// A finished recording only clears the token; nothing is delivered to the bridge.
		TokenRegistry.take(audioItem.getTag());
	}

	@Override
	public final void onFailure(AudioItem audioItem, int errorCode, String errorDescription, ParamMap audioArgs) {
		StringBuilder builder = new StringBuilder();
		builder.append("onRequest_AudioMsg|");
		builder.append("recordstart");
		builder.append("|AudioMessageEntity|setCallback|onFailure, errorCode = ");
		builder.append(errorCode);
		builder.append(", errorDescription = ");
		builder.append(errorDescription == null? "{null}" : errorDescription);
		HttpRequestProxy.log(builder.toString());
		// find runs before take because take removes the pair.
		TokenPair pair = TokenRegistry.find(audioItem.getTag());
		TokenRegistry.take(audioItem.getTag());
		ParamMap tokenArgs = new ParamMap();
		// op is always record_failed here; errorDescription becomes an empty string when null,
		// while the log above shows {null}.
		tokenArgs.put("op", "record_failed");
		tokenArgs.put("AudioChatObject", audioItem);
		tokenArgs.put("errorCode", errorCode);
		tokenArgs.put("errorDescription", errorDescription == null? "" : errorDescription);
		tokenArgs.put("AudioArgs", audioArgs);
		proxy.bridge.deliverAudioResult((JSONObject)pair.second, tokenArgs);
	}

}
