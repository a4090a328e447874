// Stand-in for the missing part of the monitoring SDK: global log settings read by LcContext,
// Callback, RequestUtil and ServerResponseProcessor.
package com.elnetec.apm.uem.mobile.android;

public final class Global
{
	/** Prefix of every log tag of the monitoring code (the same letters Callback uses). */
	public static final String LOG_PREFIX = "caa-a";

	/** Extra diagnostics (tracking failures, force closes) are logged only when this is set. */
	public static final boolean DEBUG = false;

	private Global() {}
}
