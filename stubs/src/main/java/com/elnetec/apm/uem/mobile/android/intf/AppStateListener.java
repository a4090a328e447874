// Stand-in for the missing part of the monitoring SDK: told when the app comes to the foreground
// (its first activity starts) and when it goes into the background (its last activity stops).
package com.elnetec.apm.uem.mobile.android.intf;

public interface AppStateListener
{
	void onAppGoesFg();

	void onAppGoesBg();
}
