// Stand-in for the Baidu map SDK's ReverseGeoCodeResult: the address of a location and the places found there, filled by GeoCoder from Android's Geocoder.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
	String address;
	LatLng location;
	final ArrayList<PoiInfo> poiList = new ArrayList<PoiInfo>();

	/**
	 * Address text of the best match.
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * Always null: Android's Geocoder names no business circle.
	 */
	public String getBusinessCircle() {
		return null;
	}

	/**
	 * The location that was asked about.
	 */
	public LatLng getLocation() {
		return location;
	}

	/**
	 * One entry per address found; empty when the search failed.
	 */
	public List<PoiInfo> getPoiList() {
		return poiList;
	}
}
