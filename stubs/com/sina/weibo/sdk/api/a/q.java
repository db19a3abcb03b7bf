// Stand-in for the Weibo SDK's factory com.sina.weibo.sdk.api.a.q: makes share apis that answer as the service does when the Weibo app is missing, since no Weibo client can be reached here.
package com.sina.weibo.sdk.api.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public final class q {

	public static i a(Context context, String appKey) {
		return new MissingClientApi();
	}

	/**
	 * No Weibo app: none is installed, none can be registered with, none takes a share and none
	 * sends responses. The download prompt is declined, so the cancel callback runs on the main
	 * thread after the caller goes on.
	 */
	private static final class MissingClientApi implements i {

		@Override
		public boolean a() {
			return false;
		}

		@Override
		public boolean b() {
			return false;
		}

		@Override
		public boolean a(Intent intent, h handler) {
			return false;
		}

		@Override
		public boolean a(Activity activity, String text) {
			return false;
		}

		@Override
		public void a(final f callback) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.a();
				}
			});
		}
	}
}
