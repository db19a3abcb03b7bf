package com.garvaria.seekmei;

import java.util.HashMap;
import java.util.TimerTask;

import org.json.JSONObject;

final class SessionRefreshTask extends TimerTask {
	
	final MainActivity activity;
	
	SessionRefreshTask(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Nothing happens while webView is null. The new sessionKey is set before handle(4, ...), so
		// the handler sees it.
		if (activity.webView != null) {
			activity.sessionKey = MiscUtils.generateUuid();
			activity.requestHandler.handle(4, new JSONObject(), new HashMap<String, Object>());
		}
	}

}
