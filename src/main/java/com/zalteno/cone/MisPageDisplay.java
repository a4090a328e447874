package com.zalteno.cone;

import android.app.ActivityThread;
import android.content.Context;

/**
 * The display the app's pages run in. Its native activity is the Context that system services
 * (audio etc.) are taken from: here the running application.
 */
public class MisPageDisplay {

	private static MisPageDisplay _instance = null;

	public static synchronized MisPageDisplay instance() {
		if (_instance == null) {
			_instance = new MisPageDisplay();
		}
		return _instance;
	}

	public Context getNativeActivity() {
		return ActivityThread.currentApplication();
	}
}
