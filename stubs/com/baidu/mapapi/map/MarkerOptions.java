// Stand-in for the Baidu map SDK's MarkerOptions: the position of a marker overlay.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions {
	LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	/**
	 * The map draws every marker as a dot, so the icon is not kept.
	 */
	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}
}
