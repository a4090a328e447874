/*
 * Stand-in for Google Play services GCM (Google Cloud Messaging): there is no push service here,
 * so registration cannot give a token; register says so with an IOException, which the app's
 * callers already handle as a failed registration.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {

	private static GoogleCloudMessaging _instance = null;

	public static synchronized GoogleCloudMessaging getInstance(Context aContext) {
		if (_instance == null) {
			_instance = new GoogleCloudMessaging();
		}
		return _instance;
	}

	/**
	 * Would register the app with the given sender ids and return its push token.
	 */
	public String register(String... aSenderIds) throws IOException {
		throw new IOException("No push service is available to register with");
	}
}
