package com.appnext.widget.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.appnext.widget.core.Wrapper;

public class ShowAdActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra (a NullPointerException on ad) or no app for market links
		// (ActivityNotFoundException) is only logged.
		try {
			Ad ad = (Ad) getIntent().getSerializableExtra("adData");
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ad.getAdPackage())));
		} catch (Throwable t) {
			Wrapper.logException(t);
		}
		// Runs after success or failure alike, so this activity never stays open.
		finish();
	}
}
