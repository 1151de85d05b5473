// Stand-in for Baidu's location SDK: takes its fixes from Android's LocationManager (the host's
// location service) and hands each to the registered listener as a BDLocation.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class LocationClient {
	private final LocationManager manager;
	private BDLocationListener listener;
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private final LocationListener receiver = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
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
		this.listener = listener;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		String provider = provider();
		try {
			// Baidu's client locates once when scanSpan is under 1000 ms; here any span, 0
			// included, is Android's minimum time between updates.
			manager.requestLocationUpdates(provider, option.scanSpan, 0, receiver, Looper.getMainLooper());
		} catch (RuntimeException e) {
			// no such provider, or no permission: nothing to report
		}
		requestLocation();
	}

	public void stop() {
		started = false;
		manager.removeUpdates(receiver);
	}

	/** Hands on the newest known fix, if the host has one; later fixes come through the updates. */
	public int requestLocation() {
		try {
			Location last = manager.getLastKnownLocation(provider());
			if (last != null) {
				deliver(last);
				return 0;
			}
		} catch (RuntimeException e) {
			// no such provider, or no permission
		}
		return 1;
	}

	private String provider() {
		return option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
	}

	private void deliver(Location location) {
		if (started && listener != null) {
			listener.onReceiveLocation(new BDLocation(location));
		}
	}
}
