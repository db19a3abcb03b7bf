package com.garvaria.seekmei.UI;

final class PerformFirstItemClick implements Runnable {
	final AddressesSelector selector;

	PerformFirstItemClick(AddressesSelector selector) {
		this.selector = selector;
	}

	@Override
	public final void run() {
		// getChildAt(0) is null until the list has rows, so this must run after layout.
		selector.addressListView.performItemClick(selector.addressListView.getChildAt(0), 0,
				selector.addressListView.getItemIdAtPosition(0));
	}
}
