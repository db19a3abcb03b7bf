/*
 * Turns Tencent UI listener events into JSON objects carrying code and reason fields and passes
 * each one, with the callback string given at construction, to
 * MainActivity.instance.sendTencentCallback. The action string decides what onComplete sends.
 */
package com.garvaria.seekmei.login;

import android.util.Log;

import com.garvaria.seekmei.MainActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public final class QqAuthListener implements IUiListener {
	private String action;
	private String token;
	private String callback;
	
	public QqAuthListener(String action, String callback) {
		this.action = action;
		this.callback = callback;
		this.token = null;
	}
	
	/**
	 * Any failed put is swallowed, so the returned object can lack keys.
	 */
	private static JSONObject createJsonResult(String code, String reason) {
		JSONObject result = new JSONObject();
		try {
			result.put("code", code);
			result.put("reason", reason);
		}catch(Exception e) {}
		return result;
	}
	
	@Override
	public void onCancel() {
		Log.d("TencentUIListener", action + " onCancel().");
		MainActivity.instance.sendTencentCallback(createJsonResult("FA_CANCEL", "onCancel"), callback);
	}

	@Override
	public void onError(UiError error) {
		Log.d("TencentUIListener", action + " onError(). arg0 : " + error);
		// A null error is reported with a fixed message instead of its field.
		MainActivity.instance.sendTencentCallback(createJsonResult("FA_ERROR", error == null ? "UNKNOWN ERROR!":error.b), callback);
	}

	@Override
	public void onComplete(Object response) {
		Log.d("TencentUIListener", action + " onComplete(). arg0 : " + response);
		// For LOGIN, access_token and openid from the parsed response become authCode and unionId.
		// On a parse failure, code becomes FA_ERROR with the exception message, and the result is
		// still sent.
		if("LOGIN".equals(action)) {
			JSONObject result = createJsonResult("S_OK", "");
			try {
				JSONObject json = new JSONObject(response.toString());
				result.put("authCode", json.optString("access_token"));
				result.put("unionId", json.optString("openid"));
				result.put("type", "qq");
			} catch (JSONException e) {
				Log.e("TencentUIListener", "GET_QQ_USER_INFO , " + e, e);
				try {
					result.put("code", "FA_ERROR");
					result.put("type", "qq");
					result.put("reason", e.getMessage());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			MainActivity.instance.sendTencentCallback(result, callback);
		}else if(!"GET_QQ_USER_INFO".equals(action)) {
			MainActivity.instance.sendTencentCallback(createJsonResult("S_OK", response == null ? "":response.toString()), callback);
		}
	}
	

}
