/*
 * Logs under one tag. Debug messages appear only when the build's LOG flag is set; exceptions are
 * always logged at error level with their stack trace.
 */
package com.appnext.widget.core;

import android.util.Log;

import com.appnext.widget.BuildConfig;

public class Wrapper {

	private static final String TAG = "AssistantWidget";

	public static void log(String message) {
		if (BuildConfig.LOG)
			Log.d(TAG, String.valueOf(message));
	}

	public static void logException(Throwable t) {
		Log.e(TAG, String.valueOf(t.getMessage()), t);
	}
}
