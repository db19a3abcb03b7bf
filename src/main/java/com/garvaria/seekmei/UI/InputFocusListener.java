/*
 * Switches the input bar's background between its active and normal drawables as the input field
 * gains or loses focus.
 */
package com.garvaria.seekmei.UI;

import android.view.View;

import com.garvaria.seekmei.R;

final class InputFocusListener implements View.OnFocusChangeListener {
	final IMInputView inputView;

	InputFocusListener(IMInputView inputView) {
		this.inputView = inputView;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			inputView.editTextLayout.setBackgroundResource(
					R.drawable.input_bar_bg_active);
		} else {
			inputView.editTextLayout.setBackgroundResource(
					R.drawable.input_bar_bg_normal);
		}
	}
}
