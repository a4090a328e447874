// Stand-in for the PayPal mobile express checkout library (MECL): the callback through which the
// device reference token fetch reports its outcome. The stand-in PayPal calls
// receivedDeviceReferenceToken with a token made for each fetch (no payment is made in this build).
package com.paypal.android.MECL;

public interface PayPalListener
{
	public void receivedDeviceReferenceToken(String aDeviceToken);

	public void couldNotFetchDeviceReferenceToken();
}
