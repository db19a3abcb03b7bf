/*
 * Turns resize callbacks from activity.resizeLayout into broadcasts that carry the normal size
 * kept in MainActivity's static fields alongside the current size; size changes also carry the old
 * size. The static normal size is shared across activity instances.
 */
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
		// The first size with both values nonzero is kept as the normal size. Example: 720x1280
		// stays the normal size after a shrink to 720x700.
		if ((MainActivity.normalWidth == 0) || (MainActivity.normalHeight == 0)) {
			MainActivity.normalWidth = activity.resizeLayout.getWidth();
			MainActivity.normalHeight = activity.resizeLayout.getHeight();
		}
		// onLayout reads the current size from the view itself, since the callback gets no sizes.
		Intent intent = new Intent("ACTION_LAYOUT_LAYOUT");
		intent.putExtra("LAYOUT_SIZECHANGE_NORMAL_WIDTH", MainActivity.normalWidth);
		intent.putExtra("LAYOUT_SIZECHANGE_NORMAL_HEIGHT", MainActivity.normalHeight);
		intent.putExtra("LAYOUT_SIZECHANGE_WIDTH", activity.resizeLayout.getWidth());
		intent.putExtra("LAYOUT_SIZECHANGE_HEIGHT", activity.resizeLayout.getHeight());
		activity.sendBroadcast(intent);
	}

	@Override
	public final void onSizeChanged(int newWidth, int newHeight,
			int oldWidth, int oldHeight) {
		// Same capture as onLayout, reading the view rather than newWidth and newHeight.
		if ((MainActivity.normalWidth == 0) || (MainActivity.normalHeight == 0)) {
			MainActivity.normalWidth = activity.resizeLayout.getWidth();
			MainActivity.normalHeight = activity.resizeLayout.getHeight();
		}
		// This action differs from the one onLayout sends, so receivers can tell the two apart;
		// this one adds the old size.
		Intent intent = new Intent("ACTION_LAYOUT_SIZECHANGE");
		intent.putExtra("LAYOUT_SIZECHANGE_NORMAL_WIDTH", MainActivity.normalWidth);
		intent.putExtra("LAYOUT_SIZECHANGE_NORMAL_HEIGHT", MainActivity.normalHeight);
		intent.putExtra("LAYOUT_SIZECHANGE_WIDTH", newWidth);
		intent.putExtra("LAYOUT_SIZECHANGE_HEIGHT", newHeight);
		intent.putExtra("LAYOUT_SIZECHANGE_OLD_WIDTH", oldWidth);
		intent.putExtra("LAYOUT_SIZECHANGE_OLD_HEIGHT", oldHeight);
		activity.sendBroadcast(intent);
	}

}
