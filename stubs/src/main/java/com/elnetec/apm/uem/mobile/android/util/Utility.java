// Stand-in for the missing part of the monitoring SDK: logging to the Android log, the event
// sequence number and the bounded number parsing that ServerResponseProcessor uses.
package com.elnetec.apm.uem.mobile.android.util;

import android.util.Log;

import com.elnetec.apm.uem.mobile.android.Global;

import java.util.concurrent.atomic.AtomicLong;

public final class Utility
{
	private static final String LOGTAG = Global.LOG_PREFIX + Utility.class.getSimpleName();

	/** Numbers the recorded events; LcContext.resetLifecycleData starts it again. */
	private static final AtomicLong eventSeqNum = new AtomicLong(0);

	private Utility() {}

	public static void zlogD(String tag, String msg)
	{
		Log.d(tag, msg);
	}

	public static void zlogD(String tag, String msg, Throwable t)
	{
		Log.d(tag, msg, t);
	}

	public static void zlogW(String tag, String msg)
	{
		Log.w(tag, msg);
	}

	public static void zlogE(String tag, String msg, Throwable t)
	{
		Log.e(tag, msg, t);
	}

	/** The number of the next recorded event, counted from 1. */
	public static long nextEventSeqNum()
	{
		return eventSeqNum.incrementAndGet();
	}

	public static void resetEventSeqNum()
	{
		eventSeqNum.set(0);
	}

	/**
	 * @return the value of the named setting, or null when it is missing, not a number, or outside
	 * min..max (both included).
	 */
	public static Integer parseInt(String name, String value, int min, int max)
	{
		if (value != null)
		{
			try
			{
				int v = Integer.parseInt(value.trim());
				if (v >= min && v <= max)
					return v;
			}
			catch (NumberFormatException e) {}
		}
		zlogW(LOGTAG, "Ignored " + name + "=" + value + " (expected " + min + ".." + max + ")");
		return null;
	}
}
