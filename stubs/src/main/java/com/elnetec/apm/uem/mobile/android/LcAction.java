// Stand-in for the missing part of the monitoring SDK: a lifecycle action (app start, display or
// redisplay of an activity). It collects the lifecycle events reported while it is open and writes
// itself to the Android log when it is left.
package com.elnetec.apm.uem.mobile.android;

import android.util.Log;

import com.elnetec.apm.uem.mobile.android.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class LcAction extends UemAction
{
	private static final String LOGTAG = Global.LOG_PREFIX + LcAction.class.getSimpleName();

	private int lcEventType = 0;
	private String applicationName = null;
	private String activityName = null;
	private final List<String> childEvents = new ArrayList<String>();

	private LcAction(String name, UemAction parent)
	{
		super(name, parent, System.currentTimeMillis());
	}

	/** Opens a lifecycle action now, under the given parent (may be null). */
	public static LcAction enterAction(String name, UemAction parent)
	{
		return new LcAction(name, parent);
	}

	public void setLcEventType(int lcEventType)
	{
		this.lcEventType = lcEventType;
	}

	public void setApplicationName(String applicationName)
	{
		this.applicationName = applicationName;
	}

	public void setActivityName(String activityName)
	{
		this.activityName = activityName;
	}

	/** Moves the start of an open action to now; true when the start time changed. */
	public boolean updateStartTime()
	{
		long now = System.currentTimeMillis();
		if (endTime != 0 || now == startTime)
			return false;
		startTime = now;
		return true;
	}

	/** Ends the action and writes it to the log; a second call does nothing. */
	public void leaveAction()
	{
		if (endTime != 0)
			return;
		endTime = System.currentTimeMillis();
		Log.i(LOGTAG, "#" + Utility.nextEventSeqNum() + " action '" + name + "' type " + lcEventType
				+ " " + ((activityName != null) ? activityName : applicationName)
				+ " " + (endTime - startTime) + " ms"
				+ ((parent != null) ? " in '" + parent.name + "'" : "")
				+ " events " + childEvents);
	}

	public void addChildEvent(String event)
	{
		childEvents.add(event);
	}
}
