/*
 * Looks up a drawable in this package by name; getIdentifier returns 0 when no drawable has that
 * name.
 */
package com.appnext.widget.core.utils;

import android.content.Context;

public class ResourcesUtils {

	public static int getImageResourceId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
