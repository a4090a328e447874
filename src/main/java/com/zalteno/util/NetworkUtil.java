/*
 * Reports whether the device's active network is connected, via the system connectivity service.
 */
package com.zalteno.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	/**
	 * check whether the active network is connected
	 * 
	 * @param aContext
	 * @return
	 */
	public final static boolean checkInternetConnection(Context aContext) {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A null NetworkInfo means no active network, so false is returned.
		if (ni != null && ni.isConnected()) {
			result = ni.isConnected();
		} 
		return result;
	}
}
