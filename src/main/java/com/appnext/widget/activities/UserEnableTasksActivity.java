/*
 * Invisible step opened from the weather panel. Its extra decides whether to ask for both location
 * permissions or to open the location settings screen; any other value just closes it.
 */
package com.appnext.widget.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.appnext.widget.broadcasts.TasksReceiver;

public class UserEnableTasksActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String action = getIntent().getStringExtra("con.appnext.user_enable_tasks_action");
		if ("com.appnext.request_location_permisson".equals(action)) {
			requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
			// Returns without finish so the activity stays alive to receive
			// onRequestPermissionsResult.
			return;
		}
		if ("com.appnext.enable_location_screen".equals(action))
			startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Weather is refreshed only when both permissions are granted. A denial, or a cancelled
		// dialog, which gives an empty array, just closes; the request code is not checked.
		if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
			sendBroadcast(new Intent(this, TasksReceiver.class).setAction("com.appnext.weather"));
		finish();
	}
}
