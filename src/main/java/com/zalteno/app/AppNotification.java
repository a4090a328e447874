/*
 * Receiver called by AppNotificationCenter with the object posted along with a notification name.
 */
package com.zalteno.app;

public interface AppNotification {
	
	public void onNotification(Object aBindObject);
	
}
