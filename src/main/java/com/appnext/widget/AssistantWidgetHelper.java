/*
 * Fills a home-screen widget's RemoteViews with weather, recently used apps, actions and ads.
 * updateWeather hides every weather view, then shows one of three states: a prompt to grant
 * location permission, a location message when no weather object is given, or city, temperature,
 * status and icon. updateActions and updateAds share the same five action_icon slots and fill them
 * with a running iconIndex. Recent apps from WidgetUtils.getForegroundApp take the first slots,
 * and actions or ads take the rest. Each slot's PendingIntent uses a hash of a package or
 * parameter as its request code, so slots that open the same activity still keep separate intents.
 */
package com.appnext.widget;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.View;
import android.widget.RemoteViews;

import com.appnext.actionssdk.ActionData;
import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.widget.activities.ShowActionActivity;
import com.appnext.widget.activities.UserEnableTasksActivity;
import com.appnext.widget.ads.Ad;
import com.appnext.widget.ads.ShowAdActivity;
import com.appnext.widget.broadcasts.TasksReceiver;
import com.appnext.widget.core.SharedPref;
import com.appnext.widget.core.Wrapper;
import com.appnext.widget.core.utils.ResourcesUtils;
import com.appnext.widget.weather.WeatherObject;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AssistantWidgetHelper {

	/**
	 * Every weather view is hidden and the status cleared first, so each early return leaves
	 * visible only the message view it set itself. Both coarse and fine location must be granted,
	 * and missing either one shows the grant prompt and stops.
	 */
	public static void updateWeather(Context context, RemoteViews updateViews, WeatherObject weather) {
		Wrapper.log("updateWeather: " + weather);
		boolean coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		boolean fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		updateViews.setViewVisibility(R.id.weather_messages, View.GONE);
		updateViews.setViewVisibility(R.id.weather_icon, View.GONE);
		updateViews.setTextViewText(R.id.status, "");
		updateViews.setViewVisibility(R.id.temperature, View.GONE);
		updateViews.setViewVisibility(R.id.city, View.GONE);

		// The clock tap target is set before any early return, so it works in all three weather
		// states.
		updateViews.setOnClickPendingIntent(R.id.clock_container, PendingIntent.getActivity(context, "containerClock".hashCode(), WidgetUtils.getClockIntent(context), PendingIntent.FLAG_UPDATE_CURRENT));

		if (!coarse || !fine) {
			updateViews.setViewVisibility(R.id.weather_messages, View.VISIBLE);
			updateViews.setTextViewText(R.id.weather_messages, context.getString(R.string.tap_to_grant_location));
			Intent intent = new Intent(context, UserEnableTasksActivity.class);
			intent.putExtra("con.appnext.user_enable_tasks_action", "com.appnext.request_location_permisson");
			// NEW_TASK together with CLEAR_TASK starts the permission activity in a fresh task,
			// without animation and kept out of recents.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			updateViews.setOnClickPendingIntent(R.id.weather_messages, PendingIntent.getActivity(context, context.getString(R.string.tap_to_enable_location).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
			return;
		}

		if (weather == null) {
			updateViews.setViewVisibility(R.id.weather_messages, View.VISIBLE);
			// With no weather, a disabled location service links to the enable-location screen.
			// Otherwise location is on but no data arrived, and a tap sends the
			// com.appnext.weather broadcast to TasksReceiver.
			if (!WidgetUtils.isLocationEnabled(context)) {
				Intent intent = new Intent(context, UserEnableTasksActivity.class);
				intent.putExtra("con.appnext.user_enable_tasks_action", "com.appnext.enable_location_screen");
				updateViews.setOnClickPendingIntent(R.id.weather_messages, PendingIntent.getActivity(context, context.getString(R.string.location_unavailable).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
				updateViews.setTextViewText(R.id.weather_messages, context.getString(R.string.tap_to_enable_location));
			} else {
				updateViews.setTextViewText(R.id.weather_messages, context.getString(R.string.location_unavailable));
				Intent intent = new Intent(context, TasksReceiver.class);
				intent.setAction("com.appnext.weather");
				updateViews.setOnClickPendingIntent(R.id.weather_messages, PendingIntent.getBroadcast(context, context.getString(R.string.location_unavailable).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
			}
			return;
		}

		updateViews.setViewVisibility(R.id.city, View.VISIBLE);
		updateViews.setViewVisibility(R.id.temperature, View.VISIBLE);

		updateViews.setTextViewText(R.id.city, weather.getCity());
		// The tempSign preference defaults to "c", and only "f" converts. getLocalTemp is parsed
		// as an integer, so "20" becomes the text of fromCToF(20). A non-integer string throws
		// NumberFormatException out of this method.
		String temperature = SharedPref.getInstance(context).getString("tempSign", "c").equals("f") ? WidgetUtils.fromCToF(Integer.parseInt(weather.getLocalTemp())) + "" : weather.getLocalTemp();
		updateViews.setTextViewText(R.id.temperature, temperature + "°");
		updateViews.setTextViewText(R.id.status, weather.getWeatherStatus());
		// Icons are found by name with a leading underscore, so icon "x" maps to resource "_x". An
		// id of 0 or less means there is no such resource, and the icon stays hidden.
		int id = ResourcesUtils.getImageResourceId(context, "_" + weather.getIcon());
		if (id > 0) {
			updateViews.setImageViewResource(R.id.weather_icon, id);
			updateViews.setViewVisibility(R.id.weather_icon, View.VISIBLE);
		}


	}

	/**
	 * Fills up to five slots, recent apps first and then ActionData entries. An exception outside
	 * the per-app try ends the fill and is only logged, so slots filled so far stay shown.
	 */
	public static void updateActions(Context context, RemoteViews updateViews, ArrayList<ActionData> actionsList) {

		try {
			PackageManager pm = context.getPackageManager();
			List<Integer> icons = new ArrayList<>();
			icons.add(R.id.action_icon1);
			icons.add(R.id.action_icon2);
			icons.add(R.id.action_icon3);
			icons.add(R.id.action_icon4);
			icons.add(R.id.action_icon5);
			int maxNumOfActions = 5;
			// All five slots start hidden so slots shown by an earlier update don't linger.
			for (int i = 0; i < maxNumOfActions; ++i) {
				updateViews.setViewVisibility(icons.get(i), View.GONE);
			}
			List<String> sysApps = WidgetUtils.getForegroundApp(context);
			actionsList = actionsList == null ? new ArrayList<ActionData>() : actionsList;

			int numOfActions = Math.min(maxNumOfActions, actionsList.size());

			// Running apps get the slots the actions leave free, at least one, and never more apps
			// than exist. For example, 3 actions and 4 apps give 2 apps, while 5 actions and 3
			// apps give 1 app, and the action loop then stops after 4 actions.
			int maxNumRunningApps = maxNumOfActions - numOfActions;
			// A full set of actions still leaves room for one running app
			maxNumRunningApps = numOfActions == maxNumOfActions ? 1 : maxNumRunningApps;
			maxNumRunningApps = sysApps.size() >= maxNumRunningApps ? maxNumRunningApps : sysApps.size();
			String title, actionParam;
			int iconIndex = 0;
			Drawable icon;
			Intent actionIntent;
			PendingIntent pendingIntent;
			Bitmap bitmap;
			Wrapper.log("updateActions numOfActions" + numOfActions);
			Wrapper.log("updateActions maxNumRunningApps" + maxNumRunningApps);
			Wrapper.log("updateActions sysApps" + sysApps.size());
			// iconIndex advances whether or not this app's lookups succeed, so each app tried uses
			// up one slot.
			for (String sysApp : sysApps) {
				if (iconIndex >= maxNumRunningApps)
					break;
				try {
					icon = pm.getApplicationIcon(sysApp);
					updateViews.setViewVisibility(icons.get(iconIndex), View.VISIBLE);
					title = (String) pm.getApplicationLabel(pm.getApplicationInfo(sysApp, PackageManager.GET_META_DATA));
					actionIntent = new Intent(context, ShowActionActivity.class);
					actionIntent.putExtra("actionParam", "sysApp");
					actionIntent.putExtra("actionName", title);
					actionIntent.putExtra("actionSource", "widget");
					actionIntent.putExtra("appPackage", sysApp);


					// Intent equality ignores extras, so without a per-package request code
					// FLAG_UPDATE_CURRENT would rewrite one shared PendingIntent and every app
					// slot would open the last app.
					pendingIntent = PendingIntent.getActivity(context, sysApp.hashCode(), actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					updateViews.setOnClickPendingIntent(icons.get(iconIndex), pendingIntent);
					bitmap = WidgetUtils.drawableToBitmap(icon);
					updateViews.setImageViewBitmap(icons.get(iconIndex), bitmap);
				} catch (Throwable t) {
					Wrapper.log(t.getMessage());
				}
				iconIndex++;

			}
			if (actionsList.isEmpty())
				return;

			Wrapper.log("updateActions " + actionsList.size());
			HashMap<String, String> actionParamToActionName = Constants.getActionsTitle();
			for (ActionData actionData : actionsList) {
				// Stop at min(5, actions + running apps). For example, 2 apps and 3 actions fill
				// all five slots.
				if (iconIndex >= Math.min(maxNumOfActions, numOfActions + maxNumRunningApps))
					break;
				actionParam = actionData.getActionParam();
				actionIntent = new Intent(context, ShowActionActivity.class);
				actionIntent.putExtra("actionParam", actionData.getActionParam());
				actionIntent.putExtra("actionName", actionData.getActionName());
				actionIntent.putExtra("actionSource", "widget");

				// A drawable resource named after the action parameter is used when it exists.
				// Only without one is the ActionData's own icon drawn to a bitmap.
				int actionResId = ResourcesUtils.getImageResourceId(context, actionParam);
				if (actionResId <= 0) {
					icon = actionData.getActionIcon(context);
					bitmap = WidgetUtils.drawableToBitmap(icon);
					updateViews.setImageViewBitmap(icons.get(iconIndex), bitmap);
				} else
					updateViews.setImageViewResource(icons.get(iconIndex), actionResId);

				pendingIntent = PendingIntent.getActivity(context, actionParam.hashCode(),
						actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				updateViews.setOnClickPendingIntent(icons.get(iconIndex), pendingIntent);

				title = actionData.getActionName();
				if (actionParamToActionName.containsKey(actionParam)) {
					title = actionParamToActionName.get(actionParam);
				}

				updateViews.setViewVisibility(icons.get(iconIndex), View.VISIBLE);
				iconIndex++;
			}
		} catch (Throwable t) {
			Wrapper.logException(t);
		}

	}

	/**
	 * Recent apps and ads share the action_icon slots, and each slot filled by an ad hides its
	 * matching ad_icon view. The layout id tells whether usage access is granted. The
	 * no-usage-access layout gets only two slots plus a link that opens ShowActionActivity with
	 * the settings parameter.
	 */
	public static void updateAds(Context context, RemoteViews updateViews, ArrayList<Ad> adsList, Intent appWidgetIntent) {

		try {
			PackageManager packageManager = context.getPackageManager();
			List<Integer> actionIcons = new ArrayList<>();
			actionIcons.add(R.id.action_icon1);
			actionIcons.add(R.id.action_icon2);
			actionIcons.add(R.id.action_icon3);
			actionIcons.add(R.id.action_icon4);
			actionIcons.add(R.id.action_icon5);
			List<Integer> adIcons = new ArrayList<>();
			adIcons.add(R.id.ad_icon1);
			adIcons.add(R.id.ad_icon2);
			adIcons.add(R.id.ad_icon3);
			adIcons.add(R.id.ad_icon4);
			adIcons.add(R.id.ad_icon5);
			int maxNumOfActions;
			boolean hasUsageAccess = updateViews.getLayoutId() != R.layout.main_actions_no_usage_access;
			if (hasUsageAccess) {
				maxNumOfActions = 5;
			} else {
				maxNumOfActions = 2;
				Intent startSettingsActivity = new Intent(context, ShowActionActivity.class);
				startSettingsActivity.putExtra("actionParam", "settings");
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, startSettingsActivity, PendingIntent.FLAG_UPDATE_CURRENT);
				updateViews.setOnClickPendingIntent(R.id.textView_access_to_recent_apps, pendingIntent);
			}
			// INVISIBLE rather than GONE keeps the space of empty slots in the row.
			for (int i = 0; i < maxNumOfActions; ++i) {
				updateViews.setViewVisibility(actionIcons.get(i), View.INVISIBLE);
			}
			List<String> sysApps = WidgetUtils.getForegroundApp(context);
			adsList = adsList == null ? new ArrayList<Ad>() : adsList;
			// The num_of_recent preference (default 1) caps recent apps, limited to how many
			// exist. The remaining slots go to ads, limited to the ad count. For example, 5 slots,
			// 1 recent app and 6 ads give 4 ads.
			int maxNumRunningApps = SharedPref.getInstance(context).getInt("num_of_recent", 1);
			maxNumRunningApps = sysApps.size() >= maxNumRunningApps ? maxNumRunningApps : sysApps.size();
			int numOfAds = maxNumOfActions - maxNumRunningApps;
			numOfAds = adsList.size() >= numOfAds ? numOfAds : adsList.size();
			String maxAdPackage = "";
			String title;
			int iconIndex = 0;
			Wrapper.log("updateAds numOfAds: " + numOfAds);
			Wrapper.log("updateAds maxNumRunningApps: " + maxNumRunningApps);
			Wrapper.log("updateAds sysApps: " + sysApps.size());
			for (String sysApp : sysApps) {
				if (iconIndex < maxNumRunningApps) {
					try {

						Resources res = packageManager.getResourcesForApplication(sysApp);
						ApplicationInfo app = packageManager.getApplicationInfo(sysApp, 0);

						updateViews.setViewVisibility(actionIcons.get(iconIndex), View.VISIBLE);
						title = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(sysApp, PackageManager.GET_META_DATA));
						Intent actionIntent = new Intent(context, ShowActionActivity.class);
						actionIntent.putExtra("actionParam", "sysApp");
						actionIntent.putExtra("actionName", title);
						actionIntent.putExtra("actionSource", "widget");
						actionIntent.putExtra("appPackage", sysApp);


						PendingIntent pendingIntent =
								PendingIntent.getActivity(context, sysApp.hashCode(), actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

						updateViews.setOnClickPendingIntent(actionIcons.get(iconIndex), pendingIntent);
						// The icon is decoded from the app's own resources at a requested 150 by
						// 150 size.
						Bitmap bitm = WidgetUtils.decodeSampledBitmapFromResource(res, app.icon, 150, 150);

						updateViews.setImageViewBitmap(actionIcons.get(iconIndex), bitm);

						// iconIndex advances only after a successful fill, so an app that fails
						// frees its slot for the next app in the list.
						iconIndex++;
					} catch (Throwable e) {
						Wrapper.log(e.getMessage());
					}
				} else
					break;
			}
			if (adsList.isEmpty())
				return;

			maxAdPackage = SharedPref.getInstance(context).getString("ad_icon", "");
			AppnextAPI appnextAPI = new AppnextAPI(context, context.getString(R.string.placment_id));
			for (Ad ad : adsList) {
				if (iconIndex >= (numOfAds + maxNumRunningApps))
					break;
				// Each ad carries its icon as Base64 text. If the bytes don't decode to a bitmap,
				// the slot keeps its earlier image. Invalid Base64 throws, which ends the update
				// in the outer catch before the ads are saved.
				byte[] decodedBytes = Base64.decode(ad.getBitmap(), Base64.DEFAULT);
				Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
				if (decodedBitmap != null)
					updateViews.setImageViewBitmap(actionIcons.get(iconIndex), decodedBitmap);

				Intent actionIntent = new Intent(context, ShowAdActivity.class);
				actionIntent.putExtra("type", "ad");
				actionIntent.putExtra("adData", ad);
				actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				actionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				updateViews.setViewVisibility(actionIcons.get(iconIndex), View.VISIBLE);
				updateViews.setViewVisibility(adIcons.get(iconIndex), View.GONE);


				PendingIntent pendingIntent =
						PendingIntent.getActivity(context, ad.getAdPackage().hashCode(), actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				updateViews.setOnClickPendingIntent(actionIcons.get(iconIndex), pendingIntent);
				iconIndex++;
				// The flag is set before reporting, so each Ad object is reported at most once.
				// The saved list keeps that flag for later updates.
				if (!ad.isReportedImpression()) {
					ad.setReportedImpression(true);
					appnextAPI.adImpression(ad);
					Wrapper.log("adImpression " + ad.getAdTitle());
				}

			}
			// The whole list with its impression flags is stored as JSON under ADS_PROVIDER_DATA.
			// This only runs when the list had ads and nothing threw.
			String data = new Gson().toJson(adsList);
			SharedPref.getInstance(context).putString("ADS_PROVIDER_DATA", data);
		} catch (Throwable t) {
			Wrapper.logException(t);
		}
	}
}
