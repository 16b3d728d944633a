/*
 * Thin wrapper over one private preferences file, "widget", that holds the widget's cached values
 * such as weather, ads and the advertising id. getInstance builds a new wrapper on each call, but
 * every wrapper reads and writes that same file.
 */
package com.appnext.widget.core;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {

	private final SharedPreferences preferences;

	private SharedPref(Context context) {
		preferences = context.getSharedPreferences("widget", Context.MODE_PRIVATE);
	}

	public static SharedPref getInstance(Context context) {
		return new SharedPref(context);
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public void putString(String key, String value) {
		// apply writes to disk in the background; readers in this process see the new value at
		// once.
		preferences.edit().putString(key, value).apply();
	}
}
