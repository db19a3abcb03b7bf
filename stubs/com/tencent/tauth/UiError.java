// Stand-in for the Tencent SDK's UiError: why a QQ login or share failed.
package com.tencent.tauth;

public class UiError {
	/** Error code. */
	public int a;
	/** Error message. */
	public String b;
	/** Error detail. */
	public String c;

	public UiError(int code, String message, String detail) {
		a = code;
		b = message;
		c = detail;
	}

	@Override
	public String toString() {
		return "code: " + a + ", msg: " + b + ", detail: " + c;
	}
}
