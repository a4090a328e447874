// Stand-in for the missing part of the monitoring SDK: the activity lifecycle states the
// lifecycle hooks report.
package com.elnetec.apm.uem.mobile.android.data;

public final class LcDataConstants
{
	public enum LcState
	{
		onActivityCreate,
		onActivityPostCreate,
		onActivityStart,
		onActivityRestart,
		onActivityResume,
		onActivityPostResume,
		onActivityPause,
		onActivityStop,
	}

	private LcDataConstants() {}
}
