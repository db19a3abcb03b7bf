/*
 * Passes layout size broadcasts to IMInputView. For ACTION_LAYOUT_SIZECHANGE or
 * ACTION_LAYOUT_LAYOUT it reads the normal width, normal height and current height extras and
 * calls updateHideBy with them.
 */
package com.garvaria.seekmei.UI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LayoutChangeReceiver extends BroadcastReceiver {
	final IMInputView inputView;

	private LayoutChangeReceiver(IMInputView inputView) {
		this.inputView = inputView;
	}

	LayoutChangeReceiver(IMInputView inputView, byte ignored) {
		this(inputView);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			// A null action becomes empty, so the comparisons below don't throw.
			if (action == null) action = "";
			if (action.equals("ACTION_LAYOUT_SIZECHANGE") || action.equals("ACTION_LAYOUT_LAYOUT")) {
				// Missing extras read as 0.
				int nWidth = intent.getIntExtra("LAYOUT_SIZECHANGE_NORMAL_WIDTH", 0);
				int nHeight = intent.getIntExtra("LAYOUT_SIZECHANGE_NORMAL_HEIGHT", 0);
				int height = intent.getIntExtra("LAYOUT_SIZECHANGE_HEIGHT", 0);
				inputView.updateHideBy(nWidth, nHeight, height);
			}
		}
	}
}
