// Stand-in for the missing part of the monitoring SDK: writes the app's foreground and background
// changes to the Android log.
package com.elnetec.apm.uem.mobile.android;

import android.util.Log;

import com.elnetec.apm.uem.mobile.android.intf.AppStateListener;
import com.elnetec.apm.uem.mobile.android.util.Utility;

public class AppFgBgStateListener implements AppStateListener
{
	private static final String LOGTAG = Global.LOG_PREFIX + AppFgBgStateListener.class.getSimpleName();

	@Override
	public void onAppGoesFg()
	{
		Log.i(LOGTAG, "#" + Utility.nextEventSeqNum() + " app in foreground");
	}

	@Override
	public void onAppGoesBg()
	{
		Log.i(LOGTAG, "#" + Utility.nextEventSeqNum() + " app in background");
	}
}
