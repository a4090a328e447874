// Stand-in for the PayPal mobile express checkout library (MECL). No PayPal service is reachable in this build:
// the library never initialises and no device reference token is handed out, so the PayPal button never appears
// and no payment is ever made (the booking stays unpaid).
package com.paypal.android.MECL;

import android.content.Context;
import android.util.Log;

public class PayPal
{
	private static final String TAG = "PayPal";

	private static PayPal _instance = null;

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
	 * Answers before returning, as the caller reads the outcome right after the call: there is no
	 * PayPal service here, so the listener is always told that no token could be fetched.
	 */
	public static void fetchDeviceReferenceTokenWithAppID(Context aContext, String aAppId, int aEnvironment,
			PayPalListener aListener)
	{
		getInstance();
		Log.i(TAG, "PayPal is not available in this build: no device reference token");
		aListener.couldNotFetchDeviceReferenceToken();
	}

	/**
	 * Never true: the stand-in has no PayPal library to initialise.
	 */
	public boolean isLibraryInitialized()
	{
		return false;
	}

	/**
	 * A plain button; pressing it runs only the caller's own click listener.
	 */
	public CheckoutButton getCheckoutButton(Context aContext, int aStyle, int aTextType)
	{
		return new CheckoutButton(aContext);
	}
}
