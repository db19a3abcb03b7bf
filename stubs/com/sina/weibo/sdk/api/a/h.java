// Stand-in for the Weibo SDK's handler com.sina.weibo.sdk.api.a.h: receives the response to a share request.
package com.sina.weibo.sdk.api.a;

public interface h {
	void a(e response);
}
