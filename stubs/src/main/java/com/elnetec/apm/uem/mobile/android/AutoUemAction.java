// Stand-in for the missing part of the monitoring SDK: the automatic "Loading ..." action that
// groups the lifecycle actions of one page change. Its timer runs while no lifecycle action is
// open; once it has run IDLE_MS without a new one, the action ends where the timer started and is
// written to the Android log.
package com.elnetec.apm.uem.mobile.android;

import android.util.Log;

import com.elnetec.apm.uem.mobile.android.util.Utility;

import java.util.Properties;

public class AutoUemAction extends UemAction
{
	private static final String LOGTAG = Global.LOG_PREFIX + AutoUemAction.class.getSimpleName();

	/** How long the action waits for a further lifecycle action before it ends. */
	private static final long IDLE_MS = 1000;

	/** The open automatic action, or null. */
	private static AutoUemAction current = null;

	/** When the timer was started; 0 while it is not running. */
	private long timerStart = 0;

	private AutoUemAction(String name, long startTime)
	{
		super(name, null, startTime);
	}

	/** Nothing here is tuned by runtime properties; a missing file is only noted. */
	public static void setAutoInstrProperties(Properties props)
	{
		if (props == null)
			Utility.zlogD(LOGTAG, "No runtime properties, defaults apply");
	}

	/** The open automatic action, after ending it if its timer has run out; null when none. */
	public static synchronized AutoUemAction getAutoUemAction()
	{
		if (current != null && current.timerStart != 0
				&& System.currentTimeMillis() - current.timerStart >= IDLE_MS)
			current.close(current.timerStart);
		return current;
	}

	/** Opens a new automatic action; a start time of 0 or less means now. */
	public static synchronized AutoUemAction createAutoUemAction(String name, long startTime)
	{
		current = new AutoUemAction(name, (startTime > 0) ? startTime : System.currentTimeMillis());
		return current;
	}

	/** Ends the open automatic action now (the app goes into the background). */
	public static synchronized void closeAll()
	{
		if (current != null)
			current.close((current.timerStart != 0) ? current.timerStart : System.currentTimeMillis());
	}

	@Override
	public boolean isInternalAutoAction()
	{
		return true;
	}

	public void cancelTimer()
	{
		synchronized (AutoUemAction.class)
		{
			timerStart = 0;
		}
	}

	public void startTimer()
	{
		synchronized (AutoUemAction.class)
		{
			timerStart = System.currentTimeMillis();
		}
	}

	/** Drops the action without recording it. */
	public void abandon()
	{
		synchronized (AutoUemAction.class)
		{
			if (current == this)
				current = null;
		}
		Utility.zlogD(LOGTAG, "Abandoned " + name);
	}

	private void close(long end)
	{
		endTime = end;
		current = null;
		Log.i(LOGTAG, "#" + Utility.nextEventSeqNum() + " action '" + name + "' " + (endTime - startTime) + " ms");
	}
}
