/*
 * Callback whose a() builds a j with b set to 1, c set to "User cancel", a set to the current time
 * in milliseconds and d set to the package name, then passes it to activity.a.
 */
package com.garvaria.seekmei;

import com.sina.weibo.sdk.api.a.f;
import com.sina.weibo.sdk.api.a.j;

final class WeiboCancelCallback
	implements f
{

	WeiboCancelCallback(SinaWeiboShareActivity activity)
	{
		this.activity = activity;
	}

	public final void a()
	{
		j resp = new j();
		resp.b = 1;
		resp.c = "User cancel";
		resp.a = String.valueOf(System.currentTimeMillis());
		resp.d = activity.getPackageName();
		activity.a(resp);
	}

	final SinaWeiboShareActivity activity;
}
