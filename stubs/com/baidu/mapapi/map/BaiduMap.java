// Stand-in for the Baidu map SDK's BaiduMap: keeps the markers, the location dot and the map status (centre, zoom) that its MapView draws, and snapshots that view.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public class BaiduMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);

		boolean onMapPoiClick(MapPoi mapPoi);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap bitmap);
	}

	private final MapView view;
	final ArrayList<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	OnMapClickListener clickListener;
	boolean myLocationEnabled;
	MyLocationData myLocationData;
	LatLng center = new LatLng(0, 0);
	float zoom = 15;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.invalidate();
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		view.invalidate();
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			center = update.target;
		}
		view.invalidate();
	}

	/**
	 * Moves at once: this map has no animation.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void addOverlay(MarkerOptions options) {
		markers.add(options);
		view.invalidate();
	}

	/**
	 * Removes every marker; the location dot stays.
	 */
	public void clear() {
		markers.clear();
		view.invalidate();
	}

	/**
	 * Draws the map view into a bitmap on the main thread and hands it to the callback; null while
	 * the view has no size yet.
	 */
	public void snapshot(final SnapshotReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				if (view.getWidth() > 0 && view.getHeight() > 0) {
					bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
					view.draw(new Canvas(bitmap));
				}
				callback.onSnapshotReady(bitmap);
			}
		});
	}
}
