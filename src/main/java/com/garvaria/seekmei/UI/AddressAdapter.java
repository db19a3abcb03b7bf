/*
 * Feeds the selector's poiList to a list view, one AddressItemView per entry showing that entry's
 * address. Count and items read poiList on each call, and a null list counts as empty.
 */
package com.garvaria.seekmei.UI;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.mapapi.search.core.PoiInfo;

final class AddressAdapter extends BaseAdapter {
	final AddressesSelector selector;

	public AddressAdapter(AddressesSelector selector) {
		super();
		this.selector = selector;
	}

	@Override
	public final int getCount() {
		return selector.poiList == null ? 0 : selector.poiList.size();
	}

	@Override
	public final Object getItem(int position) {
		return selector.poiList == null ? null : selector.poiList
				.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView,
			ViewGroup parent) {
		AddressItemView itemView = null;
		try {
			// A recycled row is reused only when it is an AddressItemView; anything else is
			// replaced by a new row.
			if (convertView != null)
				itemView = (AddressItemView) convertView;
		} catch (Exception e) {
		}
		if (itemView == null) {
			itemView = new AddressItemView(selector);
		}
		PoiInfo info = (PoiInfo) getItem(position);
		itemView.setAddress(info.address);
		itemView.setSelectedState(false);
		return itemView;
	}
}
