/*
 * Keeps a process-wide registry that maps notification names to sets of receivers and calls each
 * receiver registered under a name when that name is posted. Registering, unregistering and
 * posting all synchronize on the single instance, and receivers run on the posting thread while
 * that lock is held.
 */
package com.zalteno.app;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AppNotificationCenter {

	private static AppNotificationCenter _instance = null;
	private Map<String, Set<AppNotification>> _notification_container = new HashMap<String, Set<AppNotification>>();
	
	private AppNotificationCenter() {
		
	}
	
	public static AppNotificationCenter getInstance() {
		
		if (_instance == null) {
			_instance = new AppNotificationCenter();
		}
		
		return _instance;
	}
	
	public void registerNotification(String aNotificationName,
			AppNotification aNotification) {

		synchronized (this) {
			Set<AppNotification> notification_set =
					_notification_container.get(aNotificationName);
			
			if(notification_set == null) {
				notification_set = new HashSet<AppNotification>();
				_notification_container.put(aNotificationName, notification_set);
			}
			
			// The HashSet ignores a second registration of an equal receiver under the same name.
			notification_set.add(aNotification);
		}

	}
	
	public void unregisterNotification(String aNotificationName,
			AppNotification aNotification) {
		
		synchronized (this) {
			Set<AppNotification> notification_set = _notification_container
					.get(aNotificationName);
			
			if(notification_set != null) {
				notification_set.remove(aNotification);
				
				if(notification_set.size() == 0) {
					// Removes names with no receivers left.
					_notification_container.remove(aNotificationName);
				}
			}
		}

	}
	
	public void postNotification(String aNotificationName) {
		postNotification(aNotificationName, null);
	}
	
	public void postNotification(String aNotificationName, Object aBindObject) {
		
		synchronized (this) {
			Set<AppNotification> notification_set = _notification_container
					.get(aNotificationName);
			
			if(notification_set != null) {
				// Iterates over a copy, so a receiver that registers or unregisters during
				// delivery does not change the set being walked. Delivery order is unspecified.
				Iterator<AppNotification> it = new HashSet<AppNotification>(notification_set).iterator();
				while(it.hasNext()) {
					AppNotification notification = it.next();
					notification.onNotification(aBindObject);
				}
			}
		}
	}

}
