package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for Google Play services' advertising id client, which needs that app on a device: it
 * hands out a random id.
 */
public class AdvertisingIdClient {

	public static Info getAdvertisingIdInfo(Context context) {
		return new Info();
	}

	public static class Info {

		private final String id = UUID.randomUUID().toString();

		public String getId() {
			return id;
		}
	}
}
