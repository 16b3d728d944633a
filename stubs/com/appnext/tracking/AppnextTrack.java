package com.appnext.tracking;

import android.content.Context;

/**
 * Stand-in for the ad network's install tracking, which cannot be had here: it tracks nothing.
 */
public class AppnextTrack {

	public static void track(Context context) {
	}
}
