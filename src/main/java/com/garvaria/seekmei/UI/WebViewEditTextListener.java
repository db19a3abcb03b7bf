package com.garvaria.seekmei.UI;

/**
 * Events of an attached WebViewEditText: text is its whole current text.
 */
public interface WebViewEditTextListener {
	public void onTextChanged(WebViewEditText view, String text);

	public void onReturnKey(WebViewEditText view);
}
