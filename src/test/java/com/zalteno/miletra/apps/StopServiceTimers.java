package com.zalteno.miletra.apps;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Surefire's run listener: ends the AppService a test bound (its timer and network listener), so that it does not poll on after the
 * test's folders are gone (the app's exception handler would end the test JVM). The stop is kept in the system
 * properties, the one place that each Robolectric sandbox and this listener share.
 */
public class StopServiceTimers extends RunListener {

	static final String KEY = "cimobile.test.service.stop";

	static void stopLast() {
		Object stop = System.getProperties().remove(KEY);
		if (stop instanceof Runnable) {
			try {
				((Runnable) stop).run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			// a tick already running when the timer stopped ends before the test's folders go
			for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
				if (java.util.Arrays.toString(thread.getValue()).contains("LifeTimerTask")) {
					try {
						thread.getKey().join(10000);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			}
		}
	}

	@Override
	public void testFinished(Description aDescription) {
		stopLast();
	}
}
