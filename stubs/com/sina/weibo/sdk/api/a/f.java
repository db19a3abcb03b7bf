// Stand-in for the Weibo SDK's callback com.sina.weibo.sdk.api.a.f: called when the user declines to download the Weibo app.
package com.sina.weibo.sdk.api.a;

public interface f {
	void a();
}
