// Stand-in for the missing part of the monitoring SDK: the app-facing entry that pages call for
// their WebViews. It notes the WebView in the Android log and leaves it unchanged.
package com.elnetec.apm.uem.mobile.android;

import android.util.Log;
import android.webkit.WebView;

import com.elnetec.apm.uem.mobile.android.util.Utility;

public final class ElnetecUEM
{
	private static final String LOGTAG = Global.LOG_PREFIX + ElnetecUEM.class.getSimpleName();

	private ElnetecUEM() {}

	public static void registerWebView(WebView webView)
	{
		Log.i(LOGTAG, "#" + Utility.nextEventSeqNum() + " web view registered: " + webView);
	}
}
