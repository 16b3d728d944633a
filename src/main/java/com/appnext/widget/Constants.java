package com.appnext.widget;

import java.util.HashMap;

public class Constants {

	/**
	 * Titles that replace an action's own name, by action param; none yet.
	 */
	public static HashMap<String, String> getActionsTitle() {
		return new HashMap<>();
	}
}
