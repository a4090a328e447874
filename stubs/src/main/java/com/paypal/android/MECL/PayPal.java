// Stand-in for the PayPal mobile express checkout library (MECL). No PayPal service is reachable in this build:
// fetching a device reference token initialises the library and hands out a token made for that call, so the app
// shows its PayPal button and opens its PayPal page; no PayPal page is served and no payment is ever made here (the
// booking stays unpaid).
package com.paypal.android.MECL;

import android.content.Context;
import android.util.Log;

public class PayPal
{
	private static final String TAG = "PayPal";

	private static PayPal _instance = null;

	private static int _token_count = 0;

	private boolean _initialized = false;

	private PayPal()
	{
	}

	public static synchronized PayPal getInstance()
	{
		if (_instance == null)
		{
			_instance = new PayPal();
		}
		return _instance;
	}

	/**
	 * Answers before returning, as the caller reads the outcome right after the call: the library is
	 * initialised and the listener receives a device reference token made for this call.
	 */
	public static void fetchDeviceReferenceTokenWithAppID(Context aContext, String aAppId, int aEnvironment,
			PayPalListener aListener)
	{
		String token;
		synchronized (PayPal.class)
		{
			getInstance()._initialized = true;
			token = "DRT-" + aEnvironment + "-" + Long.toHexString(System.currentTimeMillis()) + "-" + (++_token_count);
		}
		Log.i(TAG, "device reference token handed out");
		aListener.receivedDeviceReferenceToken(token);
	}

	/**
	 * True once a device reference token has been fetched.
	 */
	public boolean isLibraryInitialized()
	{
		return _initialized;
	}

	/**
	 * A plain button; pressing it runs only the caller's own click listener.
	 */
	public CheckoutButton getCheckoutButton(Context aContext, int aStyle, int aTextType)
	{
		return new CheckoutButton(aContext);
	}
}
