/*
 * Provides weather for a city name, backed by an in-memory cache with a one-hour lifetime. A
 * static initializer loads a name-to-code map from a bundled JSON asset when the class is first
 * used. fetchWeather either returns a fresh cached entry to the callback at once, or starts
 * WeatherFetchTask, which looks up the code, fetches a forecast and an "sk" reading, merges their
 * time and temperature, then calls back on the main thread and caches the result.
 */
package com.tornero.base;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.tornero.content.WeatherCityCodesContent;
import com.tornero.content.WeatherContent;
import com.tornero.content.WeatherSimpleContent;
import com.tornero.net.WebApi;
import com.tornero.pai.IKanApplication;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class WeatherRepository {

	/**
	 * Keyed by the caller's raw city name, not the form with 市 removed, so "X" and "X市" are cached
	 * as separate entries that share one code.
	 */
	private static HashMap<String, WeatherContent> weatherCache = new HashMap<String, WeatherContent>();
	private static HashMap<String, String> cityCodeMap = new HashMap<String, String>();
	public WeatherRepository() {
		super();
	}

	static {
		// Runs once, at class load; any failure is only printed, which leaves the map empty or
		// partly filled, so unknown cities resolve to "".
		loadCityCodes();
	}

	private static void loadCityCodes() {
		AssetManager manager = IKanApplication.appContext.getAssets();
		try {
			InputStream open = manager.open("weather_city_codes.json");
			String jsonStr = AppInfo.readStream(open);
			WeatherCityCodesContent fromJson = WebApi.parseJson(jsonStr ,WeatherCityCodesContent.class);
			if (fromJson != null && fromJson.getCitycodes()!=null) {
				for (int i = 0; i < fromJson.getCitycodes().size(); i++) {
					ArrayList<WeatherCityCodesContent.CityCode> citycodes = fromJson.getCitycodes().get(i).getCity();
					if (citycodes!=null) {
						for (int j = 0; j < citycodes.size(); j++) {
							// A duplicate city name across provinces overwrites the earlier code,
							// so the last one listed wins.
							cityCodeMap.put( citycodes.get(j).getCity_name(),citycodes.get(j).getCity_code());
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String cityCodeFor(String cityName) {
		if (cityName == null) {
			return "";
		}
		// replace removes every occurrence of 市, not just a trailing one, so "X市" looks up the key
		// "X".
		cityName = cityName.replace("市", "");
		String code = cityCodeMap.get(cityName);

		return code == null ? "" : code;
	}

	public interface WeatherCallback {
		public void onWeatherLoaded(WeatherContent weatherContent);
	}


	public static void fetchWeather(Activity activity, String cityName,
			WeatherCallback callback) {
		WeatherContent weatherContent = weatherCache.get(cityName);
		boolean weatherOutOfDate = false;
		if (weatherContent != null) {
			// Cached entries always have weatherinfo, because onFetchResult only caches when it is
			// non-null, so this subtraction is reached only for valid entries.
			long diff = System.currentTimeMillis()
					- weatherContent.getWeatherinfo().getCreateMillisecond();
			// The limit is 3,600,000 ms; an entry stamped at time T is reused before T plus one
			// hour and refetched from that moment on.
			if (diff >= 60 * 60 * 1000) {
				weatherOutOfDate = true;
			}
		}
		if (weatherContent == null || weatherOutOfDate) {
			new WeatherFetchTask(activity, cityName, callback)
					.execute();
		} else {
			if (callback != null) {
				// A cache hit calls back synchronously on the caller's thread, while a miss calls
				// back later from onPostExecute.
				callback.onWeatherLoaded(weatherContent);
			}
		}
	}

	public static class WeatherFetchTask extends
			AsyncTask<Void, Void, Void> {

		private Activity activity;

		private String cityName = "";

		private WeatherCallback callback;

		private WeatherContent weatherContent;

		private WeatherSimpleContent simpleContent;

		public WeatherFetchTask(Activity activity, String cityName,
				WeatherCallback callback) {
			super();
			this.activity = activity;
			this.cityName = cityName;
			this.callback = callback;
		}

		@Override
		protected Void doInBackground(Void... params) {
			String cityCode = cityCodeFor(cityName);
			// With no code, neither request is made, weatherContent stays null, and the callback
			// receives null.
			if (!cityCode.equals("")) {
				weatherContent = WebApi.fetchWeather(cityCode);

				// fetch sk weather for the current time and temperature
				simpleContent = WebApi.fetchSkWeather(cityCode);
				if (simpleContent != null && simpleContent.getWeatherinfo() != null) {
					if ((weatherContent != null)
							&& (weatherContent.getWeatherinfo() != null)) {
						// Only time and temp are taken from the sk reading; if either fetch fails,
						// the forecast is used unchanged or stays null.
						weatherContent.getWeatherinfo().setTime(simpleContent.getWeatherinfo().getTime());
						weatherContent.getWeatherinfo().setTemp(simpleContent.getWeatherinfo().getTemp());
					}
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(Void result) {
			onFetchResult(result);
			super.onPostExecute(result);
		}

		protected void onFetchResult(Void result) {
			if (callback != null) {
				// The callback runs before the timestamp is set, and it also receives null
				// results, so callers must handle null.
				callback.onWeatherLoaded(weatherContent);
			}
			if (weatherContent != null && weatherContent.getWeatherinfo()!=null) {
				// The age is measured from when the result reaches the main thread, not from when
				// the request was sent.
				weatherContent.getWeatherinfo().setCreateMillisecond(System.currentTimeMillis());
				weatherCache.put(cityName, weatherContent);
			}
		}
	}
}
