/*
 * The forecast reply; WeatherSimpleContent reuses its WeatherInfo. Time and temp have setters, so
 * a caller can overwrite parsed values with newer ones.
 */
package com.tornero.content;

/**
 * A city's forecast; time and temperature are the current ones once merged from
 * WeatherSimpleContent.
 */
public class WeatherContent extends BaseContent {
	private WeatherInfo weatherinfo = null;

	public WeatherInfo getWeatherinfo() {
		return weatherinfo;
	}

	public static class WeatherInfo {
		private String city = "";
		private String cityid = "";
		private String weather = "";
		private String temp1 = "";
		private String temp2 = "";
		private String time = "";
		private String temp = "";
		/**
		 * A long that starts at 0 and stays 0 until setCreateMillisecond runs, unless the parsed
		 * JSON carries a key of this name.
		 */
		private long createMillisecond = 0;

		public String getCity() {
			return city;
		}

		public String getWeather() {
			return weather;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getTemp() {
			return temp;
		}

		public void setTemp(String temp) {
			this.temp = temp;
		}

		public long getCreateMillisecond() {
			return createMillisecond;
		}

		public void setCreateMillisecond(long createMillisecond) {
			this.createMillisecond = createMillisecond;
		}
	}
}
