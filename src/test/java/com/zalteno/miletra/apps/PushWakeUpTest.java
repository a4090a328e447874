/*
 * Checks that a push broadcast restarts the app's service. With the service bound, its timer
 * running and one notification posted, the broadcast must start the service in start mode.
 * Handling that start must replace the timer and clear the notification.
 */
package com.zalteno.miletra.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zalteno.cps.AppService;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push message wakes the app's service up. */
@RunWith(RobolectricTestRunner.class)
public class PushWakeUpTest {

	@Test
	public void pushBroadcastStartsTheServiceWhichRestartsItsTimerAndClearsNotifications() throws Exception {
		AppFixture.seedProfile("en_US");
		AppService service = AppFixture.bindService();
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(Home.class).setup(); // a page binds the service, which starts its timer
		shadowOf(Looper.getMainLooper()).idle();
		// Cleared so that the next started service read below is the one the broadcast caused, not
		// one started while Home set up.
		shadowOf(app).clearStartedServices();
		service.sendNotification("CI102 leaves later", 1, null);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		// The timer is read by reflection and its reference kept, so that its replacement can be
		// checked by identity.
		Field timer = AppService.class.getDeclaredField("_timer");
		timer.setAccessible(true);
		Object running = timer.get(service);
		assertNotNull(running);

		// The push receive action of Google's cloud messaging.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE"));
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric only records the start intent, so the test checks its target and launch-mode
		// extra.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AppService.class.getName(), started.getComponent().getClassName());
		assertEquals(AppService.LAUNCH_MODE_START, started.getStringExtra(AppService.BIND_KEY_LAUNCH_MODE));

		// The test then calls onStartCommand itself with that intent.
		service.onStartCommand(started, 0, 1);
		assertNotSame(running, timer.get(service));
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
	}
}
