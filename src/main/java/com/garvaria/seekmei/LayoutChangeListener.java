package com.garvaria.seekmei;

import android.annotation.SuppressLint;
import android.content.Intent;

import com.garvaria.seekmei.UI.ResizeListener;

final class LayoutChangeListener implements ResizeListener {
	
	final MainActivity activity;
	
	LayoutChangeListener(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@SuppressLint("DrawAllocation")
	@Override
	public final void onLayout() {
		// The first size with both values nonzero is kept as the normal size. pendingCount holds
		// the width and sessionId the height. Example: 720x1280 stays the normal size after a
		// shrink to 720x700.
		if ((MainActivity.pendingCount == 0) || (MainActivity.sessionId == 0)) {
			MainActivity.pendingCount = activity.resizeLayout.getWidth();
			MainActivity.sessionId = activity.resizeLayout.getHeight();
		}
		// onLayout sends the current and normal sizes. onSizeChanged also sends the old size.
		Intent inte = new Intent("ACTION_LAYOUT_LAYOUT");
		inte.putExtra("LAYOUT_SIZECHANGE_NORMAL_WIDTH", MainActivity.pendingCount);
		inte.putExtra("LAYOUT_SIZECHANGE_NORMAL_HEIGHT", MainActivity.sessionId);
		inte.putExtra("LAYOUT_SIZECHANGE_WIDTH", activity.resizeLayout.getWidth());
		inte.putExtra("LAYOUT_SIZECHANGE_HEIGHT", activity.resizeLayout.getHeight());
		activity.sendBroadcast(inte);
	}

	@Override
	public final void onSizeChanged(int newWidth, int newHeight,
			int oldWidth, int oldHeight) {
		if ((MainActivity.pendingCount == 0) || (MainActivity.sessionId == 0)) {
			MainActivity.pendingCount = activity.resizeLayout.getWidth();
			MainActivity.sessionId = activity.resizeLayout.getHeight();
		}
		Intent inte = new Intent("ACTION_LAYOUT_SIZECHANGE");
		inte.putExtra("LAYOUT_SIZECHANGE_NORMAL_WIDTH", MainActivity.pendingCount);
		inte.putExtra("LAYOUT_SIZECHANGE_NORMAL_HEIGHT", MainActivity.sessionId);
		inte.putExtra("LAYOUT_SIZECHANGE_WIDTH", newWidth);
		inte.putExtra("LAYOUT_SIZECHANGE_HEIGHT", newHeight);
		inte.putExtra("LAYOUT_SIZECHANGE_OLD_WIDTH", oldWidth);
		inte.putExtra("LAYOUT_SIZECHANGE_OLD_HEIGHT", oldHeight);
		activity.sendBroadcast(inte);
	}

}
