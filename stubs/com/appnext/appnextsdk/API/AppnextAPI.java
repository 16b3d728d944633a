package com.appnext.appnextsdk.API;

import android.content.Context;
import android.util.Log;

import com.appnext.widget.ads.Ad;

/**
 * Stand-in for the ad service's API, which cannot be had here: an impression is only written to the log.
 */
public class AppnextAPI {

	public AppnextAPI(Context context, String placementId) {
	}

	public void adImpression(Ad ad) {
		Log.i("AppnextAPI", "impression " + ad.getAdPackage());
	}
}
