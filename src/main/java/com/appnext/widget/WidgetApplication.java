/*
 * Starts tracking at application start-up, fetches an aid through WidgetUtils.getAid only while
 * SharedPref stores none, then sets up Crashlytics through Fabric.
 */
package com.appnext.widget;

import io.fabric.sdk.android.Fabric;

import android.app.Application;

import com.appnext.tracking.AppnextTrack;
import com.appnext.widget.core.SharedPref;
import com.crashlytics.android.Crashlytics;

public class WidgetApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

	    AppnextTrack.track(this);
        if (SharedPref.getInstance(this).getString("aid", "").equals("")) WidgetUtils.getAid(this);
        Fabric.with(this, new Crashlytics());
    }
}
