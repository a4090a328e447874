// Stand-in for the PayPal mobile express checkout library (MECL): the callback through which the
// device reference token fetch reports its outcome. The stand-in PayPal only ever calls
// couldNotFetchDeviceReferenceToken (no payment is possible in this build).
package com.paypal.android.MECL;

public interface PayPalListener
{
	public void receivedDeviceReferenceToken(String aDeviceToken);

	public void couldNotFetchDeviceReferenceToken();
}
