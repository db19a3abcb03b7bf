package com.garvaria.seekmei.UI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Layout size broadcasts for a WebViewEditText: once the layout is back at its normal height (the
 * soft keyboard closed) a focused field loses focus, which hides it while autoHide is on.
 */
final class EditTextLayoutReceiver extends BroadcastReceiver {
	final WebViewEditText editText;

	private EditTextLayoutReceiver(WebViewEditText editText) {
		this.editText = editText;
	}

	/**
	 * The byte parameter is unused. It only picks this constructor.
	 */
	EditTextLayoutReceiver(WebViewEditText editText, byte ignored) {
		this(editText);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (action == null) action = "";
			if (action.equals("ACTION_LAYOUT_SIZECHANGE") || action.equals("ACTION_LAYOUT_LAYOUT")) {
				int nHeight = intent.getIntExtra("LAYOUT_SIZECHANGE_NORMAL_HEIGHT", 0);
				int height = intent.getIntExtra("LAYOUT_SIZECHANGE_HEIGHT", 0);
				if (height >= nHeight && editText.isFocused()) {
					editText.clearFocus();
				}
			}
		}
	}
}
