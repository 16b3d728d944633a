/*
 * Invisible trampoline that turns a tapped widget action into a launch and then closes. "sysApp"
 * opens the launcher activity of the appPackage extra, "settings" opens usage-access settings, and
 * any other param is used as an Intent action. A failed launch is only logged.
 */
package com.appnext.widget.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.appnext.widget.core.Wrapper;

public class ShowActionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String actionParam = getIntent().getStringExtra("actionParam");
		try {
			Intent intent;
			if ("sysApp".equals(actionParam))
				intent = getPackageManager().getLaunchIntentForPackage(getIntent().getStringExtra("appPackage"));
			else if ("settings".equals(actionParam))
				intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
			else
				intent = new Intent(actionParam);
			startActivity(intent);
		} catch (Throwable t) {
			Wrapper.logException(t);
		}
		finish();
	}
}
