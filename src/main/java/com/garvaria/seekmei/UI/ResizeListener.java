package com.garvaria.seekmei.UI;

/**
 * Told by ResizeLayout of every layout pass and size change.
 */
public interface ResizeListener {
	void onLayout();
	void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight);
}
