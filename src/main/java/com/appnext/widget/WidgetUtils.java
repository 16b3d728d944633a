/*
 * Static helpers shared by the widget. They cover device state (location, usage access), the
 * recent-apps list read from usage events, Celsius-to-Fahrenheit conversion and bitmap building.
 * hasUsageAccess both gates getForegroundApp and picks the widget layout in
 * AssistantWidgetProvider.draw.
 */
package com.appnext.widget;

import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Process;
import android.provider.AlarmClock;

import com.appnext.widget.core.SharedPref;
import com.appnext.widget.core.Wrapper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.List;

public class WidgetUtils {

	/**
	 * Runs on its own thread because the Play services id client must not be called on the main
	 * thread. It stores the id under "aid"; on any failure it only logs, and the key stays unset.
	 */
	public static void getAid(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					SharedPref.getInstance(context).putString("aid", AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
				} catch (Throwable t) {
					Wrapper.logException(t);
				}
			}
		}).start();
	}

	public static Intent getClockIntent(Context context) {
		// NEW_TASK is needed because this intent is started from a context that is not an
		// activity.
		return new Intent(AlarmClock.ACTION_SHOW_ALARMS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	public static boolean isLocationEnabled(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// True when either GPS or network location is on; the passive provider is not checked.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public static int fromCToF(int celsius) {
		// celsius * 9 is integer math, then it is divided as a float. For 27: 243 / 5f = 48.6,
		// rounded to 49, plus 32 gives 81.
		return Math.round(celsius * 9 / 5f) + 32;
	}

	public static boolean hasUsageAccess(Context context) {
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		// Only an explicit MODE_ALLOWED counts; MODE_DEFAULT and MODE_IGNORED both give false.
		return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
	}

	/**
	 * The apps used in the last day, most recent first.
	 */
	public static List<String> getForegroundApp(Context context) {
		List<String> apps = new ArrayList<>();
		// Without usage access the list is empty rather than null.
		if (!hasUsageAccess(context))
			return apps;
		UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
		long now = System.currentTimeMillis();
		// 24 * 60 * 60 * 1000 = 86,400,000 fits in an int, so nothing overflows before the
		// subtraction widens it to long.
		UsageEvents events = usageStatsManager.queryEvents(now - 24 * 60 * 60 * 1000, now);
		UsageEvents.Event event = new UsageEvents.Event();
		// Events come oldest first. Each foreground move removes the package and puts it back at
		// the front, so each package appears once, newest first. For example, mail at now-2s and
		// maps at now-1s give [maps, mail].
		while (events.getNextEvent(event)) {
			if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
				apps.remove(event.getPackageName());
				apps.add(0, event.getPackageName());
			}
		}
		return apps;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Uses the drawable's intrinsic size, at least 1 px. A ColorDrawable reports -1, and
		// createBitmap throws on sizes below 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = 1;
		// Doubles the sample size while halving once more still leaves both sides at or above the
		// request. For a 1000x800 image and a 200x200 request: 500x400 passes, giving 2; 250x200
		// passes, giving 4; 125 fails. The image decodes at 250x200.
		while (options.outWidth / (options.inSampleSize * 2) >= reqWidth && options.outHeight / (options.inSampleSize * 2) >= reqHeight)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}
}
