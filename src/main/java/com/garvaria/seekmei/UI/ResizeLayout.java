package com.garvaria.seekmei.UI;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The main screen's root: hands its layout passes and size changes to a ResizeListener.
 */
public final class ResizeLayout extends FrameLayout {
	public ResizeListener listener = null;

	public ResizeLayout(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (listener != null) {
			listener.onLayout();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null) {
			listener.onSizeChanged(w, h, oldw, oldh);
		}
	}
}
