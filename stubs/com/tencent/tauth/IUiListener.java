// Stand-in for the Tencent SDK's IUiListener: receives the outcome of a QQ login or share.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
