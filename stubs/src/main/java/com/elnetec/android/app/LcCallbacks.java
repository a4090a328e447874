// Stand-in for the missing part of the monitoring SDK: receives the activity lifecycle events that
// Callback forwards, writes each to the Android log and drives LcContext's actions: the app start
// runs from the first onCreate to the first onPostResume, and each activity's display runs from
// its create (or restart, start, resume) to its onPostResume. Counting started activities tells
// when the app goes into the foreground or background.
package com.elnetec.android.app;

import android.app.Activity;
import android.util.Log;

import com.elnetec.apm.uem.mobile.android.Global;
import com.elnetec.apm.uem.mobile.android.data.LcDataConstants.LcState;
import com.elnetec.apm.uem.mobile.android.util.Utility;

public class LcCallbacks
{
	private static final String LOGTAG = Global.LOG_PREFIX + LcCallbacks.class.getSimpleName();

	/** Set once the app start action has been entered. */
	private boolean appStartEntered = false;

	/** Activities between onStart and onStop. */
	private int startedActivities = 0;

	public void onActivityCreate(Activity activity)
	{
		record(activity, LcState.onActivityCreate);
		if (!appStartEntered)
		{
			appStartEntered = true;
			LcContext.getInstance().enterAppStartAction();
		}
		enter(activity, LcState.onActivityCreate);
	}

	public void onActivityPostCreate(Activity activity)
	{
		record(activity, LcState.onActivityPostCreate);
		LcContext.getInstance().addEvent(activity, LcState.onActivityPostCreate);
	}

	public void onActivityStart(Activity activity)
	{
		record(activity, LcState.onActivityStart);
		if (startedActivities++ == 0)
			LcUtility.getInstance().notifyAppState(true);
		enter(activity, LcState.onActivityStart);
	}

	public void onActivityRestart(Activity activity)
	{
		record(activity, LcState.onActivityRestart);
		enter(activity, LcState.onActivityRestart);
	}

	public void onActivityResume(Activity activity)
	{
		record(activity, LcState.onActivityResume);
		enter(activity, LcState.onActivityResume);
	}

	public void onActivityPostResume(Activity activity)
	{
		record(activity, LcState.onActivityPostResume);
		LcContext lc = LcContext.getInstance();
		lc.addEvent(activity, LcState.onActivityPostResume);
		lc.leaveAction(activity, LcState.onActivityPostResume);
		lc.leaveAppStartAction();
	}

	public void onActivityPause(Activity activity)
	{
		record(activity, LcState.onActivityPause);
		LcContext.getInstance().addEvent(activity, LcState.onActivityPause);
	}

	public void onActivityStop(Activity activity)
	{
		record(activity, LcState.onActivityStop);
		LcContext.getInstance().addEvent(activity, LcState.onActivityStop);
		if (startedActivities > 0 && --startedActivities == 0)
			LcUtility.getInstance().notifyAppState(false);
	}

	/** Opens the activity's action unless one is open, and adds the event to it. */
	private void enter(Activity activity, LcState state)
	{
		LcContext lc = LcContext.getInstance();
		lc.enterAction(activity, state);
		lc.addEvent(activity, state);
	}

	private void record(Activity activity, LcState state)
	{
		Log.i(LOGTAG, "#" + Utility.nextEventSeqNum() + " " + state + " " + activity);
	}
}
