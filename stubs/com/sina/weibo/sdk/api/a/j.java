// Stand-in for the Weibo SDK's response com.sina.weibo.sdk.api.a.j: the answer to a share request.
package com.sina.weibo.sdk.api.a;

public class j extends e {

	public j() {
	}
}
