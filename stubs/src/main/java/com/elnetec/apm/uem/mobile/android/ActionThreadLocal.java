// Stand-in for the missing part of the monitoring SDK: actions an app opens on its own threads.
// This app opens none (it only reports lifecycle, clicks and web requests), so there is nothing to
// close.
package com.elnetec.apm.uem.mobile.android;

public final class ActionThreadLocal
{
	private ActionThreadLocal() {}

	public static void closeAll()
	{
	}
}
