/*
 * Callbacks AppService sends to listeners after showing its close or disabled dialog.
 */
package com.zalteno.cps;

public interface AppServiceListener {
	public void onServiceReceivedDisabled();
	public void onServiceReceivedClosed();
}
