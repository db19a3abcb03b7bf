/*
 * When the input field is tapped, marks the input bar active and closes the extra panels. The more
 * layout, face container and button container are hidden, and the emoticon icon goes back from
 * checked to normal.
 */
package com.garvaria.seekmei.UI;

import android.view.View;

import com.garvaria.seekmei.R;

final class InputClickListener implements View.OnClickListener {
	final IMInputView inputView;

	InputClickListener(IMInputView inputView) {
		this.inputView = inputView;
	}

	@Override
	public final void onClick(View v) {
		inputView.editTextLayout
				.setBackgroundResource(R.drawable.input_bar_bg_active);
		inputView.moreLayout.setVisibility(View.GONE);
		inputView.emoticonNormalIcon.setVisibility(View.VISIBLE);
		inputView.emoticonCheckedIcon.setVisibility(View.INVISIBLE);
		inputView.faceContainer.setVisibility(View.GONE);
		inputView.buttonContainer.setVisibility(View.GONE);
	}
}
