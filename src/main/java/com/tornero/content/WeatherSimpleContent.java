package com.tornero.content;

/**
 * A city's current weather: the time of the reading and the temperature.
 */
public class WeatherSimpleContent extends BaseContent {
	/**
	 * Reuses WeatherInfo so that time and temp can be copied straight into a forecast's
	 * WeatherInfo.
	 */
	private WeatherContent.WeatherInfo weatherinfo = null;

	public WeatherContent.WeatherInfo getWeatherinfo() {
		return weatherinfo;
	}
}
