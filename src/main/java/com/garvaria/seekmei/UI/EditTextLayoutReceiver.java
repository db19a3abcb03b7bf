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

	EditTextLayoutReceiver(WebViewEditText editText) {
		this.editText = editText;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// WebViewEditText registers it for ACTION_LAYOUT_SIZECHANGE alone
		if (intent.getIntExtra("LAYOUT_SIZECHANGE_HEIGHT", 0) >= intent.getIntExtra("LAYOUT_SIZECHANGE_NORMAL_HEIGHT", 0) && editText.isFocused()) {
			editText.clearFocus();
		}
	}
}
