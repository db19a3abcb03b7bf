/*
 * Simulates a tap on row 0 of the selector's list, passing the first child view, so the list's
 * item-click listener runs as if the user had chosen it.
 */
package com.garvaria.seekmei.UI;

final class PerformFirstItemClick implements Runnable {
	final AddressesSelector selector;

	PerformFirstItemClick(AddressesSelector selector) {
		this.selector = selector;
	}

	@Override
	public final void run() {
		selector.listView.performItemClick(selector.listView.getChildAt(0), 0,
				selector.listView.getItemIdAtPosition(0));
	}
}
