/*
 * Weather reply parsed by Gson from the service's JSON and stored back as JSON under "weather".
 * Field names must match the JSON keys, and the temperature is kept as text.
 */
package com.appnext.widget.weather;

public class WeatherObject {

	private String city;
	private String localTemp;
	private String weatherStatus;
	private String icon;

	public String getCity() {
		return city;
	}

	public String getLocalTemp() {
		return localTemp;
	}

	public String getWeatherStatus() {
		return weatherStatus;
	}

	public String getIcon() {
		return icon;
	}

	@Override
	public String toString() {
		return city + " " + localTemp + " " + weatherStatus + " " + icon;
	}
}
