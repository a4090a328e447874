// Stand-in for the missing part of the monitoring SDK: loads the optional runtime properties
// (an asset the app does not ship) and tells the registered listeners when the app goes into the
// foreground or background.
package com.elnetec.android.app;

import android.content.Context;

import com.elnetec.apm.uem.mobile.android.Global;
import com.elnetec.apm.uem.mobile.android.intf.AppStateListener;
import com.elnetec.apm.uem.mobile.android.util.Utility;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LcUtility
{
	private static final String LOGTAG = Global.LOG_PREFIX + LcUtility.class.getSimpleName();

	/** Asset holding the agent's runtime properties. */
	private static final String RUNTIME_PROPS = "cpwrUEM-instr-runtime.properties";

	private static final LcUtility theInstance = new LcUtility();

	private final List<AppStateListener> listeners = new CopyOnWriteArrayList<AppStateListener>();

	private LcUtility() {}

	public static LcUtility getInstance()
	{
		return theInstance;
	}

	public void registerAppStateListener(AppStateListener listener)
	{
		listeners.add(listener);
	}

	/** Tells every listener that the app went into the foreground (true) or background (false). */
	void notifyAppState(boolean foreground)
	{
		for (AppStateListener listener : listeners)
		{
			if (foreground)
				listener.onAppGoesFg();
			else
				listener.onAppGoesBg();
		}
	}

	/** @return the runtime properties, or null without a context or without the asset. */
	public static Properties loadRuntimeProp(Context context)
	{
		if (context == null)
			return null;
		try
		{
			InputStream in = context.getAssets().open(RUNTIME_PROPS);
			try
			{
				Properties prop = new Properties();
				prop.load(in);
				return prop;
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			Utility.zlogD(LOGTAG, "No " + RUNTIME_PROPS + ": " + e);
			return null;
		}
	}
}
