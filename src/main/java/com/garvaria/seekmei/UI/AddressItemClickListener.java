/*
 * On a tap in the address list, moves the highlight to the tapped row and stores its position in
 * the selector's selectedIndex. It then redraws the map with a single marker at that POI and
 * centres the map on it.
 */
package com.garvaria.seekmei.UI;

import android.view.View;
import android.widget.AdapterView;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.search.core.PoiInfo;
import com.garvaria.seekmei.R;

final class AddressItemClickListener implements AdapterView.OnItemClickListener {
	final AddressesSelector selector;
	
	/**
	 * The last highlighted row, unhighlighted on the next tap; null until the first tap.
	 */
	private AddressItemView selectedView;

	AddressItemClickListener(AddressesSelector selector) {
		this.selector = selector;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Positions outside poiList are ignored, so selectedIndex always indexes a real entry.
		if (position < 0 || position >= selector.poiList.size()) return;
		if (selectedView != null) {
			selectedView.setSelectedState(false);
		}
		selector.selectedIndex = position;
		AddressItemView itemView = (AddressItemView) view;
		itemView.setSelectedState(true);
		selectedView = itemView;
		PoiInfo info = selector.poiList.get(position);
		// Clearing first removes the previous marker, so only the selected POI is marked.
		selector.baiduMap.clear();
		selector.baiduMap.addOverlay(new MarkerOptions().position(info.location).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka)));
		selector.baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(info.location));
	}
}
