/*
 * On each touch of the input field, asks for the soft keyboard and hides the more layout when the
 * request is accepted.
 */
package com.garvaria.seekmei.UI;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class InputTouchListener implements View.OnTouchListener {
	final IMInputView inputView;

	InputTouchListener(IMInputView inputView) {
		this.inputView = inputView;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) inputView.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean visible = imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
		if (visible) {
			inputView.moreLayout.setVisibility(View.GONE);
		}
		// Returning false lets the field also handle the touch in its usual way.
		return false;
	}
}
