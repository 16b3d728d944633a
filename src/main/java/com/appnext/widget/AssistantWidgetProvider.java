/*
 * Draws the home-screen widget from values cached in preferences and asks for fresh weather on
 * each update. onUpdate draws at once with whatever weather is stored, then broadcasts the weather
 * action. TasksReceiver fetches on a background thread, stores the result under "weather" and
 * calls draw again, so the widget shows old or empty weather until that fetch ends. draw picks the
 * layout by usage access, fills the weather panel, then fills the row from cached ads when there
 * are any and from actions otherwise.
 */
package com.appnext.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.appnext.widget.ads.Ad;
import com.appnext.widget.broadcasts.TasksReceiver;
import com.appnext.widget.core.SharedPref;
import com.appnext.widget.weather.WeatherObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class AssistantWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		draw(context);
		context.sendBroadcast(new Intent(context, TasksReceiver.class).setAction("com.appnext.weather"));
	}

	public static void draw(Context context) {
		SharedPref sharedPref = SharedPref.getInstance(context);
		Gson gson = new Gson();
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), WidgetUtils.hasUsageAccess(context) ? R.layout.main_actions : R.layout.main_actions_no_usage_access);
		AssistantWidgetHelper.updateWeather(context, updateViews, gson.fromJson(sharedPref.getString("weather", null), WeatherObject.class));
		// A missing key gives a null string, which Gson turns into null, so the actions branch
		// below is taken.
		ArrayList<Ad> ads = gson.fromJson(sharedPref.getString("ADS_PROVIDER_DATA", null), new TypeToken<ArrayList<Ad>>() {
		}.getType());
		if (ads != null)
			AssistantWidgetHelper.updateAds(context, updateViews, ads, null);
		else
			AssistantWidgetHelper.updateActions(context, updateViews, null);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Sends one view set to every instance of this provider, not only the ids that onUpdate
		// received.
		appWidgetManager.updateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(context, AssistantWidgetProvider.class)), updateViews);
	}
}
