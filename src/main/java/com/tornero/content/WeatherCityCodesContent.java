/*
 * A two-level list parsed from JSON: each province holds its cities, and each city holds a display
 * name and the code that the weather requests take.
 */
package com.tornero.content;

import java.util.ArrayList;

/**
 * The weather service's city codes, by province (asset weather_city_codes.json).
 */
public class WeatherCityCodesContent extends BaseContent {
	private ArrayList<Province> citycodes = null;

	public ArrayList<Province> getCitycodes() {
		return citycodes;
	}

	public static class Province {
		private String province = "";
		/**
		 * Null for a province whose city key is missing.
		 */
		private ArrayList<CityCode> city = null;

		public ArrayList<CityCode> getCity() {
			return city;
		}
	}

	public static class CityCode {
		private String city_name = "";
		private String city_code = "";

		public String getCity_name() {
			return city_name;
		}

		public String getCity_code() {
			return city_code;
		}
	}
}
