// Stand-in for the Weibo SDK's base response com.sina.weibo.sdk.api.a.e: what a share request comes back with.
package com.sina.weibo.sdk.api.a;

public abstract class e {
	/** Transaction of the request answered. */
	public String a;
	/** Error code, 0 for success. */
	public int b;
	/** Error message. */
	public String c;
	/** Package name of the app that asked. */
	public String d;
}
