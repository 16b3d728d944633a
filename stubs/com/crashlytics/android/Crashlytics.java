package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics kit that is handed to Fabric, which is not served.
 */
public class Crashlytics {
}
