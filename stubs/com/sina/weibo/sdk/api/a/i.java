// Stand-in for the Weibo SDK's share api com.sina.weibo.sdk.api.a.i: what the app asks of the Weibo client.
package com.sina.weibo.sdk.api.a;

import android.app.Activity;
import android.content.Intent;

public interface i {
	/** Whether the Weibo app is installed. */
	boolean a();

	/** Registers this app with the Weibo app; false when that cannot be done. */
	boolean b();

	/** Hands a response carried by the intent to the handler; false when it carries none. */
	boolean a(Intent intent, h handler);

	/** Sets the callback for a declined download of the Weibo app. */
	void a(f callback);

	/** Sends the text as a share to the Weibo app; false when it cannot be sent. */
	boolean a(Activity activity, String text);
}
