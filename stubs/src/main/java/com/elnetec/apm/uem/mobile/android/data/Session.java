// Stand-in for the missing part of the monitoring SDK: the monitoring session, one for the life of
// the process, started when lifecycle monitoring begins.
package com.elnetec.apm.uem.mobile.android.data;

import android.util.Log;

import com.elnetec.apm.uem.mobile.android.Global;

public final class Session
{
	private static final String LOGTAG = Global.LOG_PREFIX + Session.class.getSimpleName();

	/** When the session started; 0 before. */
	private static long startTime = 0;

	private Session() {}

	public static synchronized void startNewSessionIfNeeded()
	{
		if (startTime == 0)
		{
			startTime = System.currentTimeMillis();
			Log.i(LOGTAG, "Session started at " + startTime);
		}
	}
}
