package com.zalteno.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Util {

	/**
	 * Java system property holding the base URL (e.g. http://127.0.0.1:8080) that replaces the
	 * back-end host of every request the app sends. Unset, the hosts in the code stand.
	 */
	public static final String SERVER_PROPERTY = "cimobile.server";

	public static String getStackTrace(Throwable aThrowable) {
		StringWriter string_writer = new StringWriter();
		PrintWriter print_writer = new PrintWriter(string_writer);
		aThrowable.printStackTrace(print_writer);
		print_writer.flush();
		return string_writer.toString();
	}

	/**
	 * Hides the soft keyboard shown for the focused view under aRoot. Without a root, the focused
	 * view of the activity is used.
	 */
	public static void hideKeyboard(ViewGroup aRoot, Context aContext) {
		View focus_view = (aRoot != null) ? aRoot.findFocus() : null;
		if (focus_view == null && aContext instanceof Activity) {
			focus_view = ((Activity) aContext).getCurrentFocus();
		}
		if (focus_view != null) {
			InputMethodManager input_manager = (InputMethodManager) aContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			input_manager.hideSoftInputFromWindow(focus_view.getWindowToken(), 0);
		}
	}

	public static int convertDipToPixel(Context aContext, float aDip) {
		float density = aContext.getResources().getDisplayMetrics().density;
		return (int) (aDip * density + 0.5f);
	}

	/**
	 * The colour value of a colour resource (a colour may be declared as a drawable).
	 */
	public static int getColorFromResourceId(Context aContext, int aResourceId) {
		return aContext.getResources().getColor(aResourceId);
	}

	/**
	 * With the cimobile.server setting, an http(s) URL goes to that base instead, its path and
	 * query kept; without it, or for any other URL, aUrl is returned as it is.
	 */
	public static String serverUrl(String aUrl) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.length() == 0 || aUrl == null) {
			return aUrl;
		}
		String lower_url = aUrl.toLowerCase();
		if (!lower_url.startsWith("http://") && !lower_url.startsWith("https://")) {
			return aUrl;
		}
		int host_start = aUrl.indexOf("://") + 3;
		int path_start = host_start;
		while (path_start < aUrl.length() && "/?#".indexOf(aUrl.charAt(path_start)) < 0) {
			path_start++;
		}
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + aUrl.substring(path_start);
	}
}
