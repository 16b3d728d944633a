/*
 * Acts only on the "com.appnext.weather" action, which the widget provider and the permission
 * activity send. The work runs on a new thread because onReceive runs on the main thread, where
 * network access is refused.
 */
package com.appnext.widget.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.appnext.widget.AssistantWidgetProvider;
import com.appnext.widget.R;
import com.appnext.widget.core.SharedPref;
import com.appnext.widget.core.Wrapper;
import com.appnext.widget.weather.WeatherObject;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.net.URL;

/**
 * Fetches the weather for the last known location, stores it and redraws the widget.
 */
public class TasksReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (!"com.appnext.weather".equals(intent.getAction()))
			return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
					// The passive provider returns the last fix any app obtained, without starting
					// a new one. When there is none, nothing is stored and the widget keeps its
					// current weather.
					Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
					if (location == null) {
						Wrapper.log("weather: no last known location");
						return;
					}
					// With lat 30 and lon 31 this appends "?lat=30.0&lon=31.0" to the configured
					// base URL.
					URL url = new URL(context.getString(R.string.weather_url) + "?lat=" + location.getLatitude() + "&lon=" + location.getLongitude());
					InputStreamReader reader = new InputStreamReader(url.openStream(), "UTF-8");
					WeatherObject weather = new Gson().fromJson(reader, WeatherObject.class);
					reader.close();
					// The reply is re-serialised so draw parses the same shape. A null parse is
					// stored as "null", which Gson reads back as null.
					SharedPref.getInstance(context).putString("weather", new Gson().toJson(weather));
					// draw runs on this worker thread, after the new weather has been written.
					AssistantWidgetProvider.draw(context);
				} catch (Throwable t) {
					Wrapper.logException(t);
				}
			}
		}).start();
	}
}
