/*
 * One address row: it inflates its layout into itself and shows the address. When selected it
 * shows the marker icon and blue text; otherwise it shows no icon and black text.
 */
package com.garvaria.seekmei.UI;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvaria.seekmei.R;

final class AddressItemView extends LinearLayout {
	final AddressesSelector selector;
	private boolean selected = false;
	private ImageView icon;
	private TextView title;

	@SuppressLint("NewApi")
	public AddressItemView(AddressesSelector selector) {
		super(selector, null, 0);
		this.selector = selector;
		LayoutInflater.from(selector).inflate(R.layout.addresses_selector_item,
				this);
		icon = (ImageView) findViewById(R.id.catSelection);
		title = (TextView) findViewById(R.id.catTitle);
	}

	public final void setAddress(String address) {
		// The null checks cover a layout that lacks catSelection or catTitle; a missing view is
		// simply left alone.
		if (title != null) {
			title.setText(address);
		}
	}

	public final void setSelectedState(boolean isSelected) {
		if (icon != null) {
			if (isSelected) {
				icon.setImageResource(R.drawable.icon_marka);
			} else {
				icon.setImageBitmap(null);
			}
		}
		if (title != null) {
			title.setTextColor(isSelected ? Color.BLUE : Color.BLACK);
		}
		selected = isSelected;
	}

	/**
	 * Reports the flag kept by setSelectedState, not the View's own selected state.
	 */
	@Override
	public final boolean isSelected() {
		return selected;
	}
}
