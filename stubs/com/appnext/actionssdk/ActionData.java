package com.appnext.actionssdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the actions SDK's action: its param is the Intent action that runs it.
 */
public class ActionData {

	private final String actionParam;
	private final String actionName;

	public ActionData(String actionParam, String actionName) {
		this.actionParam = actionParam;
		this.actionName = actionName;
	}

	public String getActionParam() {
		return actionParam;
	}

	public String getActionName() {
		return actionName;
	}

	public Drawable getActionIcon(Context context) {
		PackageManager pm = context.getPackageManager();
		ResolveInfo info = pm.resolveActivity(new Intent(actionParam), 0);
		return info == null ? pm.getDefaultActivityIcon() : info.loadIcon(pm);
	}
}
