// Stand-in for the Baidu map SDK's MapView: a plain view that draws its BaiduMap (a plain background unless the layout gives one, a dot per marker and one for the device location) and turns a tap into a LatLng for the map's click listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.model.LatLng;

/**
 * Positions use the web Mercator projection: 256 dp for the whole world at zoom 0, doubling each
 * zoom level, with the map centre in the middle of the view.
 */
public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float downX;
	private float downY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Nothing runs in the background, so there is nothing to resume.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.clear();
		map.clickListener = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getBackground() == null) {
			canvas.drawColor(Color.rgb(0xE8, 0xE6, 0xDF));
		}
		float radius = 8 * getResources().getDisplayMetrics().density;
		paint.setColor(Color.rgb(0xD0, 0x30, 0x30));
		for (MarkerOptions marker : map.markers) {
			if (marker.position != null) {
				canvas.drawCircle(x(marker.position.longitude), y(marker.position.latitude), radius, paint);
			}
		}
		MyLocationData data = map.myLocationData;
		if (map.myLocationEnabled && data != null && !Double.isNaN(data.latitude) && !Double.isNaN(data.longitude)) {
			paint.setColor(Color.rgb(0x20, 0x70, 0xE0));
			canvas.drawCircle(x(data.longitude), y(data.latitude), radius, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (map.clickListener == null) {
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
				map.clickListener.onMapClick(toLatLng(event.getX(), event.getY()));
			}
		}
		return true;
	}

	private double worldSize() {
		return 256 * getResources().getDisplayMetrics().density * Math.pow(2, map.zoom);
	}

	private static double worldX(double longitude, double size) {
		return (longitude + 180) / 360 * size;
	}

	private static double worldY(double latitude, double size) {
		double rad = Math.toRadians(latitude);
		return (1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * size;
	}

	private float x(double longitude) {
		double size = worldSize();
		return (float) (worldX(longitude, size) - worldX(map.center.longitude, size) + getWidth() / 2.0);
	}

	private float y(double latitude) {
		double size = worldSize();
		return (float) (worldY(latitude, size) - worldY(map.center.latitude, size) + getHeight() / 2.0);
	}

	private LatLng toLatLng(float x, float y) {
		double size = worldSize();
		double wx = worldX(map.center.longitude, size) + x - getWidth() / 2.0;
		double wy = worldY(map.center.latitude, size) + y - getHeight() / 2.0;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * wy / size)));
		return new LatLng(latitude, wx / size * 360 - 180);
	}
}
