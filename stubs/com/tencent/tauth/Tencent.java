// Stand-in for the Tencent SDK's entry com.tencent.tauth.Tencent: QQ login and share. No QQ app or Tencent server can be reached here, so each call answers through its listener as when the QQ app is missing: an error, after the caller goes on.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		unreachable(listener);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		unreachable(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		unreachable(listener);
	}

	private static void unreachable(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new UiError(-1, "QQ is not installed", null));
			}
		});
	}
}
