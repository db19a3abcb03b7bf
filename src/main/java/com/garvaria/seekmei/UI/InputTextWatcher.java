/*
 * After each edit of the input text, shows the send button when there is text and the more button
 * when it is empty. It then calls updateButtonVisibility and passes the whole current text to the
 * inputListener, if one is set.
 */
package com.garvaria.seekmei.UI;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

final class InputTextWatcher implements TextWatcher {
	final IMInputView inputView;

	InputTextWatcher(IMInputView inputView) {
		this.inputView = inputView;
	}

	@Override
	public final void afterTextChanged(Editable s) {
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		if (!TextUtils.isEmpty(s)) {
			inputView.moreButton.setVisibility(View.GONE);
			inputView.sendButton.setVisibility(View.VISIBLE);
		} else {
			inputView.moreButton.setVisibility(View.VISIBLE);
			inputView.sendButton.setVisibility(View.GONE);
		}
		inputView.updateButtonVisibility();

		// Runs on every change, including deletions down to an empty field.
		if (inputView.inputListener != null) {
			inputView.inputListener.onInputTextChanged(inputView,
					inputView.getText());
		}
	}
}
