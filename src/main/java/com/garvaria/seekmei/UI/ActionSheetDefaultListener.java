/*
 * Ignores every index; show() installs it when given no listener, so the click handlers can always
 * call the listener.
 */
package com.garvaria.seekmei.UI;

final class ActionSheetDefaultListener implements OnActionClickListener {
	final ActionSheet actionSheet;

	ActionSheetDefaultListener(ActionSheet actionSheet) {
		this.actionSheet = actionSheet;
	}

	@Override
	public final void onClick(int idx) {
	}
}
