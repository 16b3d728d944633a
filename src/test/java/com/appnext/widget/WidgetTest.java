/*
 * Robolectric tests for the widget's behavior, built on WidgetRun's helpers. They cover the
 * weather panel's messages and taps, the actions row, the ads row with and without usage access,
 * and a full refresh against the local weather server. Widgets are made either by adding one
 * through the shadow AppWidgetManager, which runs the provider, or by applying RemoteViews that
 * AssistantWidgetHelper filled directly.
 */
package com.appnext.widget;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Process;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.appnext.actionssdk.ActionData;
import com.appnext.widget.activities.UserEnableTasksActivity;
import com.appnext.widget.core.SharedPref;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import weatherservice.WeatherServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.appnext.widget.WidgetRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shares the "widget" preferences file with the code under test, so values put here are what
	 * draw reads.
	 */
	private final SharedPref pref = SharedPref.getInstance(app);

	@Test
	public void startStoresAnAdvertisingId() throws Exception {
		// Waits up to 100 × 20 ms = 2 s for the id stored on start; 36 is the length of a UUID in
		// its usual text form.
		for (int i = 0; i < 100 && pref.getString("aid", "").isEmpty(); i++)
			Thread.sleep(20);
		assertEquals(36, pref.getString("aid", "").length());
	}

	@Test
	public void weatherPanelAsksForLocationThenOpensItsSettingsOrAsksForWeather() throws Exception {
		// With no weather and no location permission yet, the panel asks for a grant.
		View widget = weather();
		assertEquals(app.getString(R.string.tap_to_grant_location), text(widget, R.id.weather_messages));
		Activity activity = Robolectric.buildActivity(UserEnableTasksActivity.class, tap(widget, R.id.weather_messages)).create().get();
		// Both coarse and fine location are asked for in one request.
		assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
		grantLocation(app);
		// Two zeros are PERMISSION_GRANTED twice, the only case that triggers a weather broadcast.
		activity.onRequestPermissionsResult(1, null, new int[]{0, 0});
		assertEquals("com.appnext.weather", lastBroadcast());

		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Permission is now held, but location is off, so the panel points to location settings
		// through the trampoline activity.
		shadowOf(locationManager).setLocationEnabled(false);
		widget = weather();
		assertEquals(app.getString(R.string.tap_to_enable_location), text(widget, R.id.weather_messages));
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, open(tap(widget, R.id.weather_messages)).getAction());

		// With location on and still no weather, the panel reports it unavailable, and tapping it
		// asks for weather again.
		shadowOf(locationManager).setLocationEnabled(true);
		widget = weather();
		assertEquals(app.getString(R.string.location_unavailable), text(widget, R.id.weather_messages));
		widget.findViewById(R.id.weather_messages).performClick();
		assertEquals("com.appnext.weather", lastBroadcast());
	}

	@Test
	public void actionsRowShowsRecentAppsThenActions() throws Exception {
		// One recent app takes the first slot, so the second slot holds the first action.
		useApp(app, "com.example.mail", System.currentTimeMillis());
		RemoteViews views = new RemoteViews(app.getPackageName(), R.layout.main_actions);
		// Five copies of an action whose param is ACTION_DIAL, which ShowActionActivity uses as
		// the Intent action.
		AssistantWidgetHelper.updateActions(app, views, new ArrayList<>(Collections.nCopies(5, new ActionData(Intent.ACTION_DIAL, "Call"))));
		View widget = views.apply(app, new FrameLayout(app));
		// Errors are logged under the AssistantWidget tag, so an empty log means building the row
		// threw nothing.
		assertTrue(ShadowLog.getLogsForTag("AssistantWidget").isEmpty());
		assertEquals(Intent.ACTION_DIAL, open(tap(widget, R.id.action_icon2)).getAction());
	}

	@Test
	public void adsRowUsesTwoSlotsWithoutUsageAccessAndReportsEachImpressionOnce() throws Exception {
		useApp(app, "com.example.mail", System.currentTimeMillis());
		// Keys are unquoted; Gson reads JSON leniently when parsing from a string. a.one is
		// already marked reported.
		pref.putString("ADS_PROVIDER_DATA", "[{adPackage:a.one,bitmap:AAAA,reportedImpression:true},{adPackage:a.two,bitmap:AAAA},{adPackage:a.three,bitmap:AAAA}]");
		AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
		// IGNORED makes hasUsageAccess false, so draw uses the layout without usage access.
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
		View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(addWidget(app));
		// AppnextAPI logs one line per reported impression, and the test expects exactly one here.
		assertEquals(1, ShadowLog.getLogsForTag("AppnextAPI").size());
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, open(tap(widget, R.id.textView_access_to_recent_apps)).getAction());

		// With access allowed, a second widget draws the full layout.
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
		widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(addWidget(app));
		// The fifth slot starts nothing when tapped.
		assertNull(tap(widget, R.id.action_icon5));
		assertEquals(2, ShadowLog.getLogsForTag("AppnextAPI").size());
		// No "false" left in the saved list means every ad's flag was written back as true.
		assertFalse(pref.getString("ADS_PROVIDER_DATA", "").contains("false"));
		assertEquals("market://details?id=a.two", open(tap(widget, R.id.action_icon3)).getDataString());
	}

	@Test
	public void weatherRefreshShowsTheNearestPlaceAndRecentAppsOrKeepsTheMessage() throws Exception {
		HttpServer server = WeatherServer.start(app.getString(R.string.weather_url));
		grantLocation(app);
		// No location is set yet, so the wait runs its full course and the message stays visible.
		assertEquals(View.VISIBLE, widget(app, addWidget(app)).findViewById(R.id.weather_messages).getVisibility());
		// "f" selects Fahrenheit: Cairo's 27 °C is shown as 81.
		pref.putString("tempSign", "f");
		View widget = start(app);
		server.stop(0);
		assertEquals("Cairo 81° Sunny", text(widget, R.id.city) + " " + text(widget, R.id.temperature) + " " + text(widget, R.id.status));
		assertEquals(View.VISIBLE, widget.findViewById(R.id.weather_icon).getVisibility());
		// The clock starts its alarm intent directly, with no trampoline activity.
		assertEquals(AlarmClock.ACTION_SHOW_ALARMS, tap(widget, R.id.clock_container).getAction());
		// The first slot holds maps, the most recently used app, and its trampoline launches that
		// package.
		assertEquals("com.example.maps", open(tap(widget, R.id.action_icon1)).getPackage());
	}

	private View weather() {
		RemoteViews views = new RemoteViews(app.getPackageName(), R.layout.main_actions);
		// Null weather makes the panel show one of its messages instead of a forecast.
		AssistantWidgetHelper.updateWeather(app, views, null);
		return views.apply(app, new FrameLayout(app));
	}

	private String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	private String lastBroadcast() {
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// Throws if nothing has been broadcast yet.
		return broadcasts.get(broadcasts.size() - 1).getAction();
	}
}
