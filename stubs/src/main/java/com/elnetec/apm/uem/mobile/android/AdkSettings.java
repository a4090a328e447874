// Stand-in for the missing part of the monitoring SDK: holds the application context that
// LcContext hands over (null when LcContext is made without one).
package com.elnetec.apm.uem.mobile.android;

import android.content.Context;

public final class AdkSettings
{
	private static final AdkSettings theInstance = new AdkSettings();

	private Context context = null;

	private AdkSettings() {}

	public static AdkSettings getInstance()
	{
		return theInstance;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}
}
