package com.garvaria.seekmei;

import com.garvaria.seekmei.UtilityHelper.ParamMap;
import com.garvaria.seekmei.UtilityHelper.TokenPair;
import com.garvaria.seekmei.UtilityHelper.TokenRegistry;
import com.garvaria.seekmei.UtilityHelper.audio.AudioItem;
import com.garvaria.seekmei.UtilityHelper.audio.AudioListener;

import org.json.JSONObject;

/**
 * Logs playback events. onComplete and onFailure both report to proxy.bridge.deliverAudioResult.
 */
final class AudioPlayListener implements AudioListener {
	
	final HttpRequestProxy proxy;
	
	AudioPlayListener(HttpRequestProxy proxy) {
		super();
		this.proxy = proxy;
	}

	@Override
	public final void onStart(AudioItem audioItem) {
		HttpRequestProxy.log("onRequest_AudioMsg|play|AudioMessageEntity|setCallback|onSuccess");
		// The tag's token stays: onComplete and onFailure read it with find and then remove it.
	}
	
	@Override
	public final void onComplete(AudioItem audioItem, int errorCode,
			String errorDescription, ParamMap audioArgs) {
		StringBuilder builder = new StringBuilder();
		builder.append("onRequest_AudioMsg|");
		builder.append("play");
		builder.append("|AudioMessageEntity|setCallback|onPlay, errorCode = ");
		builder.append(errorCode);
		builder.append(", errorDescription = ");
		builder.append(errorDescription == null? "{null}" : errorDescription);
		HttpRequestProxy.log(builder.toString());
		// find must come before take, because take removes the pair.
		TokenPair pair = TokenRegistry.find(audioItem.getTag());
		TokenRegistry.take(audioItem.getTag());
		ParamMap tokenArgs = new ParamMap();
		// op follows errorCode: 0 gives "play_ok", anything else gives "play_failed".
		tokenArgs.put("op", ((errorCode == 0)? "play_ok" : "play_failed"));
		tokenArgs.put("AudioChatObject", audioItem);
		tokenArgs.put("errorCode", errorCode);
		// A null description is sent as "", while the log shows "{null}".
		tokenArgs.put("errorDescription", errorDescription == null? "" : errorDescription);
		tokenArgs.put("AudioArgs", audioArgs);
		// No pair: the page stopped the item first and waits for nothing more.
		if (pair != null)
			proxy.bridge.deliverAudioResult((JSONObject)pair.second, tokenArgs);
	}

	@Override
	public final void onFailure(AudioItem audioItem, int errorCode, String errorDescription, ParamMap audioArgs) {
		StringBuilder builder = new StringBuilder();
		builder.append("onRequest_AudioMsg|");
		builder.append("play");
		builder.append("|AudioMessageEntity|setCallback|onFailure, errorCode = ");
		builder.append(errorCode);
		builder.append(", errorDescription = ");
		builder.append(errorDescription == null? "{null}" : errorDescription);
		HttpRequestProxy.log(builder.toString());
		TokenPair pair = TokenRegistry.find(audioItem.getTag());
		TokenRegistry.take(audioItem.getTag());
		ParamMap tokenArgs = new ParamMap();
		// Always "play_failed" here, whatever errorCode holds.
		tokenArgs.put("op", "play_failed");
		tokenArgs.put("AudioChatObject", audioItem);
		tokenArgs.put("errorCode", errorCode);
		tokenArgs.put("errorDescription", errorDescription == null? "" : errorDescription);
		tokenArgs.put("AudioArgs", audioArgs);
		// No pair: the page stopped the item first and waits for nothing more.
		if (pair != null)
			proxy.bridge.deliverAudioResult((JSONObject)pair.second, tokenArgs);
	}

}
