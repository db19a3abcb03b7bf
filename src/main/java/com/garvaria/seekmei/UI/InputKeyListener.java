package com.garvaria.seekmei.UI;

import android.view.KeyEvent;
import android.view.View;

final class InputKeyListener implements View.OnKeyListener {
	final IMInputView inputView;

	InputKeyListener(IMInputView inputView) {
		this.inputView = inputView;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;

		// Every Enter is consumed, and only its key-down acts. With newLineOnEnter it appends a
		// newline at the end of the text and reports it; otherwise it sends.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			handled = true;
			if (event.getAction() != KeyEvent.ACTION_DOWN) return handled;
			if (inputView.newLineOnEnter) {
				inputView.inputEditText.getEditableText().append('\n');
				if (inputView.inputListener != null) {
					inputView.inputListener
							.onNewLine(
									inputView,
									inputView.getText());
				}
			} else {
				inputView.onClick(inputView.sendButton);
			}
		}

		return handled;
	}
}
