// Stand-in for the PayPal mobile express checkout library (MECL): the PayPal checkout button, here a
// plain Button labelled "PayPal". No payment is made through it; it only runs the click listener set on it.
package com.paypal.android.MECL;

import android.content.Context;
import android.widget.Button;

public class CheckoutButton extends Button
{
	public CheckoutButton(Context aContext)
	{
		super(aContext);
		setText("PayPal");
	}
}
