// Stand-in for the Baidu map SDK's GeoCoder: reverse geocodes through Android's Geocoder on a background thread and hands the result to the listener on the main thread.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;

public class GeoCoder {
	private static final int MAX_RESULTS = 10;
	private final Context context;
	private OnGetGeoCoderResultListener listener;

	private GeoCoder(Context context) {
		this.context = context;
	}

	/**
	 * Needs SDKInitializer.initialize to have run, for the context Android's Geocoder works with.
	 */
	public static GeoCoder newInstance() {
		Context context = SDKInitializer.getContext();
		if (context == null) {
			throw new IllegalStateException("SDKInitializer.initialize has not run");
		}
		return new GeoCoder(context);
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Lets the listener go: a search still under way reports to no one.
	 */
	public void destroy() {
		listener = null;
	}

	/**
	 * Each Address found becomes one PoiInfo (feature name, address lines, its position or else
	 * the one asked about); the first one's text is the result's address. Nothing found gives
	 * RESULT_NOT_FOUND, an unreachable geocoding service NETWORK_ERROR. Returns false when the
	 * option names no location.
	 */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng location = option.location;
		if (location == null) {
			return false;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
				result.location = location;
				try {
					List<Address> addresses = new Geocoder(context).getFromLocation(location.latitude, location.longitude, MAX_RESULTS);
					if (addresses != null) {
						for (Address found : addresses) {
							PoiInfo info = new PoiInfo();
							info.name = found.getFeatureName();
							info.address = text(found);
							info.location = found.hasLatitude() && found.hasLongitude() ? new LatLng(found.getLatitude(), found.getLongitude()) : location;
							result.poiList.add(info);
						}
					}
					if (result.poiList.isEmpty()) {
						result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
					} else {
						result.address = result.poiList.get(0).address;
					}
				} catch (IOException e) {
					result.error = SearchResult.ERRORNO.NETWORK_ERROR;
				} catch (IllegalArgumentException e) {
					result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onGetReverseGeoCodeResult(result);
						}
					}
				});
			}
		}).start();
		return true;
	}

	/**
	 * The address lines joined by ", ", or the feature name when there are none.
	 */
	private static String text(Address address) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			if (address.getAddressLine(i) != null) {
				if (text.length() != 0) {
					text.append(", ");
				}
				text.append(address.getAddressLine(i));
			}
		}
		return text.length() != 0 ? text.toString() : address.getFeatureName();
	}
}
