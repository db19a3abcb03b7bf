// Stand-in for the Baidu location SDK's BDLocation: one position fix made from an android.location.Location, or a failed one.
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

/**
 * A failed fix has loc type TypeCriteriaException and NaN coordinates, altitude, direction and
 * radius.
 */
public class BDLocation {
	/** A fresh fix from the GPS provider. */
	public static final int TypeGpsLocation = 61;
	/** No provider could give a fix. */
	public static final int TypeCriteriaException = 62;
	/** A provider's last known fix. */
	public static final int TypeCacheLocation = 65;
	/** A fresh fix from the network (or another non-GPS) provider. */
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final double altitude;
	private final float direction;
	private final float radius;

	BDLocation(Location location, boolean cached) {
		if (cached) {
			locType = TypeCacheLocation;
		} else {
			locType = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
		}
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		altitude = location.hasAltitude() ? location.getAltitude() : Double.NaN;
		direction = location.hasBearing() ? location.getBearing() : Float.NaN;
		radius = location.hasAccuracy() ? location.getAccuracy() : Float.NaN;
	}

	BDLocation() {
		locType = TypeCriteriaException;
		latitude = Double.NaN;
		longitude = Double.NaN;
		altitude = Double.NaN;
		direction = Float.NaN;
		radius = Float.NaN;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	/**
	 * Bearing in degrees, NaN when the fix has none.
	 */
	public float getDirection() {
		return direction;
	}

	/**
	 * Accuracy in metres, NaN when the fix has none.
	 */
	public float getRadius() {
		return radius;
	}

	@Override
	public String toString() {
		return "BDLocation[locType=" + locType + ", latitude=" + latitude + ", longitude=" + longitude
				+ ", altitude=" + altitude + ", direction=" + direction + ", radius=" + radius + "]";
	}
}
