// Stand-in for the Baidu location SDK's LocationClient: hands on to Android's LocationManager (GPS and network providers) and gives the fixes to its listeners as BDLocations on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * start() reports the newest last known fix at once, if a permitted provider has one, then asks
 * the enabled providers for updates every scan span. With a scan span below 1000 ms the first fix
 * is the only one: a last known fix asks for no updates, otherwise updates stop after the first.
 * With no enabled provider and no last known fix, or without location permission, the listeners
 * get one failed BDLocation.
 */
public class LocationClient {
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (option.scanSpan < 1000) {
				stop();
			}
			deliver(new BDLocation(location, false));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		ArrayList<String> providers = new ArrayList<String>();
		if (option.openGps) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		providers.add(LocationManager.NETWORK_PROVIDER);
		Location last = null;
		boolean requested = false;
		try {
			for (String provider : providers) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (last == null || location.getTime() > last.getTime())) {
					last = location;
				}
			}
			if (last != null) {
				post(new BDLocation(last, true));
				if (option.scanSpan < 1000) {
					started = false;
					return;
				}
			}
			for (String provider : providers) {
				if (manager.isProviderEnabled(provider)) {
					manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0, updates, Looper.getMainLooper());
					requested = true;
				}
			}
		} catch (SecurityException e) {
		}
		if (!requested && last == null) {
			stop();
			post(new BDLocation());
		}
	}

	/**
	 * Removes the updates and drops fixes not yet delivered.
	 */
	public void stop() {
		started = false;
		manager.removeUpdates(updates);
		handler.removeCallbacksAndMessages(null);
	}

	private void post(final BDLocation location) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				deliver(location);
			}
		});
	}

	private void deliver(BDLocation location) {
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}
}
