/*
 * Drives the whole widget under Robolectric against a local weather server. start sets up
 * permissions, a location and two used apps, adds a widget, and waits for the weather redraw. run
 * then prints each listed view's text or visibility and, for clickable views, the intent a tap
 * starts and what that trampoline activity starts in turn. WidgetTest reuses these static helpers
 * through a static import.
 */
package com.appnext.widget;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import weatherservice.WeatherServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program under Robolectric, playing the launcher and the device, and prints what the
 * widget shows. Not a test: `mvn -B -q test -Dtest=WidgetRun`.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetRun {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The server listens on the port of the configured weather URL. It must be up before
		// start, since start waits for the fetched city.
		HttpServer server = WeatherServer.start(app.getString(R.string.weather_url));
		View widget = start(app);
		server.stop(0);
		for (String name : "city temperature status weather_messages action_icon1 action_icon2 action_icon3 action_icon4 action_icon5".split(" ")) {
			int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
			View view = widget.findViewById(id);
			// A view that is not VISIBLE prints "hidden", a TextView prints its text, and any
			// other view prints "shown".
			String shows = view.getVisibility() != View.VISIBLE ? "hidden" : view instanceof TextView ? ((TextView) view).getText().toString() : "shown";
			// Only visible views with a click listener are tapped.
			Intent tap = view.getVisibility() == View.VISIBLE && view.hasOnClickListeners() ? tap(widget, id) : null;
			// An intent without a component is started directly, so nothing further is opened for
			// it.
			System.out.println(name + ": " + shows + (tap == null ? "" : "; tap opens " + tap + " " + tap.getExtras()
					+ (tap.getComponent() == null ? "" : ", which opens " + open(tap))));
		}
	}

	// The device's part: both location permissions and a last known location, and two recent apps.
	static View start(Application app) throws Exception {
		grantLocation(app);
		// Latitude 30, longitude 31 lies nearest to Cairo in the weather server's list of places.
		Location location = new Location(LocationManager.PASSIVE_PROVIDER);
		location.setLatitude(30);
		location.setLongitude(31);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, location);
		// Mail is used 2 s ago and maps 1 s ago, so getForegroundApp returns maps first.
		useApp(app, "com.example.mail", System.currentTimeMillis() - 2000);
		useApp(app, "com.example.maps", System.currentTimeMillis() - 1000);
		return widget(app, addWidget(app));
	}

	static void grantLocation(Application app) {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	static void useApp(Context context, String packageName, long time) {
		ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		// The launcher filter and icon let the package count as a launchable app. The
		// ColorDrawable has no intrinsic size, which drawableToBitmap turns into 1x1.
		packageManager.addActivityIfNotPresent(main);
		packageManager.setApplicationIcon(packageName, new ColorDrawable(0xFF3F51B5));
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packageManager.addIntentFilterForActivity(main, filter);
		// This foreground event is what getForegroundApp reads back from usage stats.
		shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(packageName, time, UsageEvents.Event.MOVE_TO_FOREGROUND);
	}

	static int addWidget(Context context) {
		// Robolectric creates the widget from this layout and runs the provider's onUpdate, which
		// draws and sends the weather broadcast.
		return shadowOf(AppWidgetManager.getInstance(context)).createWidget(AssistantWidgetProvider.class, R.layout.main_actions);
	}

	// Lets the widget update until it shows a city, for five seconds at the most.
	static View widget(Context context, int widgetId) throws Exception {
		View widget = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId);
		// Each pass lets queued main-thread work run, then reads the view again, because each
		// redraw replaces it.
		for (int i = 0; i < 100 && widget.findViewById(R.id.city).getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			widget = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId);
		}
		return widget;
	}

	static Intent tap(View widget, int viewId) {
		widget.findViewById(viewId).performClick();
		// Consumes the next started activity, so a later call sees only newer starts; it returns
		// null when the tap started nothing.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	// Starts the activity that a tap opens, and returns what that one opens.
	static Intent open(Intent tap) throws Exception {
		// Creating the named activity with the tap's intent runs its onCreate, which starts the
		// next activity.
		Robolectric.buildActivity(Class.forName(tap.getComponent().getClassName()).asSubclass(Activity.class), tap).create();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
