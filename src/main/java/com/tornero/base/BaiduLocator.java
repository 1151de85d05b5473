/*
 * Wraps a Baidu LocationClient as a lazily created singleton that hands one location fix per
 * request to the most recent caller. It also reverse-geocodes the GPS position stored in a photo's
 * EXIF data. requestLocation creates the instance, whose constructor starts the client, stores the
 * callback, and then either asks for a fresh fix or replays the cached one. LocationReceiver
 * stores each non-null fix in the static lastLocation, stops the client and calls the callback.
 * fetchAddress starts an AddressLookupTask that reads the EXIF coordinates, queries WebApi off the
 * main thread and stores the result in addressCache under the photo path, where takeAddress can
 * pick it up once.
 */
package com.tornero.base;

import android.media.ExifInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tornero.content.GeoCodeAddressList;
import com.tornero.content.GeoCodeAddressList.GeoCodeAddress;
import com.tornero.net.WebApi;
import com.tornero.pai.IKanApplication;

import java.io.IOException;
import java.util.HashMap;

public class BaiduLocator {

	public static final String TAG = "LocationBase";
	private LocationClient client = null;
	private BDLocationListener listener = new LocationReceiver();
	private static BaiduLocator instance = null;
	/**
	 * Static and shared by every caller; it holds the last non-null fix of any type, including
	 * failed ones, which is why requestLocation checks the type before reusing it.
	 */
	private static BDLocation lastLocation = null;
	/**
	 * Keyed by photo path; AddressLookupTask.onPostExecute writes to it on the main thread and
	 * takeAddress drains it.
	 */
	private static HashMap<String, GeoCodeAddress> addressCache = new HashMap<String, GeoCodeAddressList.GeoCodeAddress>();

	/**
	 * Runs once, from the first requestLocation; the receiver is registered and the options are
	 * set before start, so the very first fix already goes through LocationReceiver with these
	 * options.
	 */
	private BaiduLocator() {
		client = new LocationClient(IKanApplication.appContext);
		client.registerLocationListener(listener);
		configureOption();
		startLocating();
	}

	public static void requestLocation(LocationCallback callback,
			boolean forceRefresh) {
		if (instance == null) {
			instance = new BaiduLocator();
		}
		instance.setCallback(callback);
		// Reuses the last fix unless a refresh is forced or no GPS or network fix exists yet; only
		// the latest callback is kept, earlier ones are replaced.
		if(forceRefresh == true || lastLocation == null
				|| (lastLocation.getLocType() != BDLocation.TypeGpsLocation && lastLocation.getLocType() != BDLocation.TypeNetWorkLocation)){
			instance.startLocating();
		}else{
			instance.notifyCallback();
		}
	}
	
	public static BDLocation getLastLocation(){
		return lastLocation;
	}

	/**
	 * Passes lastLocation, which may be a failed fix, to the stored callback; the callback stays
	 * set, so later fixes reach the same object until setCallback replaces it.
	 */
	private void notifyCallback() {
		if (callback != null) {
			callback.onLocationResult(lastLocation);
		}
	}

	private void setCallback(LocationCallback callback) {
		this.callback = callback;
	}

	private LocationCallback callback = null;

	/**
	 * Starts a stopped client, which then reports through the listener; a running client is asked
	 * for one more fix instead.
	 */
	private void startLocating() {
		if (!client.isStarted()) {
			client.start();
		} else {
			client.requestLocation();
		}
	}

	private void stopLocating() {
		if (client.isStarted()) {
			client.stop();
		}
	}

	public class LocationReceiver implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if(location!=null){
				lastLocation = location;
				StringBuffer sb = new StringBuffer(256);
				sb.append("time : ");
				sb.append(location.getTime());
				sb.append("\nlocation code : ");
				sb.append(location.getLocType());
				sb.append("\nlatitude : ");
				sb.append(location.getLatitude());
				sb.append("\nlontitude : ");
				sb.append(location.getLongitude());
				sb.append("\nradius : ");
				sb.append(location.getRadius());
				// The extra fields are only logged for a GPS or a network fix.
				if (location.getLocType() == BDLocation.TypeGpsLocation) {
					sb.append("\nspeed : ");
					sb.append(location.getSpeed());
					sb.append("\nsatellite : ");
					sb.append(location.getSatelliteNumber());
				} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					sb.append("\naddr : ");
					sb.append(location.getAddrStr());
				}
				Log.d(TAG, sb.toString());
				// Stopping after the first result makes each request deliver one fix, even though
				// configureOption sets a 3000 ms scan span.
				stopLocating();
				notifyCallback();
			}
		}

		/**
		 * POI results are only logged; they neither update lastLocation nor reach the callback.
		 */
		@Override
		public void onReceivePoi(BDLocation location) {
			if(location!=null){
				StringBuffer sb = new StringBuffer(256);
				sb.append("Poi time : ");
				sb.append(location.getTime());
				sb.append("\nerror code : ");
				sb.append(location.getLocType());
				sb.append("\nlatitude : ");
				sb.append(location.getLatitude());
				sb.append("\nlontitude : ");
				sb.append(location.getLongitude());
				sb.append("\nradius : ");
				sb.append(location.getRadius());
				if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					sb.append("\naddr : ");
					sb.append(location.getAddrStr());
				}
				if (location.hasPoi()) {
					sb.append("\nPoi:");
					sb.append(location.getPoi());
				} else {
					sb.append("noPoi information");
				}
				Log.d(TAG, sb.toString());
			}
		}
	}

	private void configureOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setServiceName("com.baidu.location.service_v2.9");
		option.setPoiExtraInfo(true);
		option.setAddrType("all");
		// Asks for a fix every 3000 ms while the client runs; onReceiveLocation stops it after the
		// first one.
		option.setScanSpan(3000);
		option.setPriority(1);
		option.setPoiNumber(10);
		option.setPoiDistance(1000f); // poi查询距离
		option.disableCache(true); // 禁止启用缓存定位
		client.setLocOption(option);
	}

	/**
	 * The result only shows up later through takeAddress; the EXIF data is read in the task
	 * constructor, so on the calling thread.
	 */
	public static void fetchAddress(String path) {
		new AddressLookupTask(path).execute();
	}

	/**
	 * Returns null if the lookup has not finished, found nothing, or was already taken; a hit is
	 * removed, so each address is handed out once.
	 */
	public static GeoCodeAddress takeAddress(String path) {
		GeoCodeAddress address = addressCache.get(path);
		if (address != null) {
			addressCache.remove(path);
		}
		return address;
	}

	public static class AddressLookupTask extends AsyncTask<Void, Void, Void> {
		private String path = "";
		private GeoCodeAddress address = null;
		/**
		 * ExifInterface.getLatLong fills this as latitude then longitude; it stays {0, 0} when the
		 * file has no position or cannot be read.
		 */
		private float[] latLng = { 0, 0 };

		public AddressLookupTask(String path) {
			this.path = path;
			if (this.path != null && !this.path.equals("")) {
				try {
					new ExifInterface(path).getLatLong(latLng);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Skips the lookup when both coordinates are near zero, i.e. no EXIF position.
			if (Math.abs(latLng[0]) > 0.00001f || Math.abs(latLng[1]) > 0.00001f) {
				// Runs on the background thread; address stays null if WebApi returns null.
				GeoCodeAddressList addressList = WebApi.fetchGeocode(latLng[0],
						latLng[1]);
				if (addressList != null) {
					address = addressList.getMainAddress();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread, so a failed lookup adds no entry, and a
			// second lookup for the same path overwrites the first.
			if (address != null) {
				addressCache.put(path, address);
			}
		}

	}

	public interface LocationCallback { // location请求结果的回调
		public void onLocationResult(BDLocation location);
	}
}
