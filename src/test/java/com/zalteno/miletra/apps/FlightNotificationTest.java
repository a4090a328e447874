/*
 * Tests the path of a flight notification from a stored message to the screen, and the licence
 * check on the platform calls. The first test subscribes to CI102 from its detail page and writes
 * two encrypted messages into MessageStore the way a poll stores them. It shows the last one as a
 * dialog and a system notification, then reopens the detail page after setting the subscription's
 * received_date as an ack would. The second test runs the polling and ack tasks and a subscribe
 * call with no licence set up. The helpers build message rows in the stored shape and read or
 * update FlightSubscriberTable.
 */
package com.zalteno.miletra.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.miletra.cimobile.service.FlightSubscriberService;
import com.miletra.cimobile.tasks.AckTask;
import com.miletra.cimobile.tasks.PollingTask;
import com.zalteno.cps.AppService;
import com.zalteno.database.FlightSubscriberTable;
import com.zalteno.database.MessageStore;
import com.zalteno.dialog.GCMDialog;
import com.zalteno.util.DataUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Flight notifications of a subscribed flight (the platform part is behind the licence). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppFixture.PostRecordingWebView.class)
public class FlightNotificationTest {

	@Test
	public void storedNotificationsShowInDialogNotificationAndDetailCard() throws Exception {
		AppFixture.seedProfile("en_US");
		// The bound AppService shows the dialog and posts the notification below, and the tasks in
		// the second test run against it.
		AppService service = AppFixture.bindService();
		AppFixture.backend();
		ActivityController<FlightStatusMainPage> controller = FlightStatusKit.openFromHome();
		FlightStatusMainPage main = controller.get();
		FlightStatusDetailPage detail = FlightStatusKit.detailOf(controller, "102", 3);
		// Row 2 of the detail page is pressed and the alert that follows is closed; the subscriber
		// table's first id is then used for the messages.
		AppFixture.press(FlightStatusKit.row(detail, 2));
		AppFixture.alertClick(main, R.id.done_button);
		String subscriber_id = subscriberIds(main).get(0);

		// two flight messages of the subscription, stored as a poll stores them, then shown as the poll shows the last one
		String tomorrow = FlightStatusKit.day(1, "yyyy-MM-dd");
		MessageStore store = new MessageStore(main);
		assertTrue(store.saveAll(Arrays.asList(
				message("m1", subscriber_id, "CI102 leaves later", "TIM", "New departure 15:15", tomorrow + " 09:00:00"),
				message("m2", subscriber_id, "CI102 is cancelled", "CNL", "Please contact us to rebook", tomorrow + " 10:00:00"))));
		// The store is closed before the service and the detail page read the same data.
		store.close();
		service.showMessage("CI102 is cancelled");
		service.sendNotification("CI102 is cancelled", 1, null);
		// Runs the work posted to the main looper so the dialog and notification exist before they
		// are checked.
		shadowOf(Looper.getMainLooper()).idle();

		GCMDialog dialog = (GCMDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("CI102 is cancelled", ((TextView) dialog.findViewById(R.id.message_label)).getText().toString());
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(notifications).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("CI102 is cancelled", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification opens CILaunch.
		assertEquals(CILaunch.class.getName(), shadowOf(shown.get(0).contentIntent).getSavedIntents()[0].getComponent().getClassName());
		AppFixture.press(dialog.findViewById(R.id.done_button));
		assertFalse(dialog.isShowing());
		// Closing the dialog also removes the notification, so the count falls from 1 to 0.
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());

		// the platform's ack answer copied into the subscription, as AckTask copies it
		acked(main, subscriber_id, tomorrow + " 10:05:00");
		// Leaving the detail page and pressing the right title button builds a fresh detail page
		// from the stored data.
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		FlightStatusKit.titlebarRight(main);
		FlightStatusDetailPage again = AppFixture.page(main, FlightStatusDetailPage.class);
		// Row 1 now carries m2, the later of the two messages, with its description.
		assertEquals("Flight cancelled | CI102 | Please contact us to rebook", AppFixture.texts(FlightStatusKit.row(again, 1)));
	}

	/** Without a licence the timer's platform calls and the subscription are refused; stored messages stay unacknowledged. */
	@Test
	public void platformCallsAreRefusedWithoutLicence() throws Exception {
		AppFixture.seedProfile("en_US");
		AppService service = AppFixture.bindService();
		Application app = RuntimeEnvironment.getApplication();
		MessageStore store = new MessageStore(app);
		// One message with status 2 is stored; the second test counts that status as
		// unacknowledged.
		store.saveAll(Arrays.asList(message("m1", "1-x-FLTNO", "CI100 leaves later", "TIM", "New departure 08:30", "2026-01-01 09:00:00")));
		store.close();

		// This test does not call behindLicence, so both tasks run without a licence and the
		// message must keep status 2.
		new PollingTask().execute(service);
		new AckTask().execute(service);
		store = new MessageStore(app);
		// The clause is passed as raw SQL text and starts with a space.
		List<ContentValues> unacked = store.loadAll(" WHERE message_status = 2");
		store.close();
		assertEquals(1, unacked.size());

		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("subscriber_id", "1-x-FLTNO");
		JSONObject refused = FlightSubscriberService.subscribe(service, parameters);
		assertFalse(refused.getBoolean("result"));
		assertEquals(app.getString(R.string.service_error_no_license), refused.getString("error_message"));
	}

	/**
	 * Builds a row in MessageStore's column shape. The flight details go into form_data, are
	 * wrapped with form type 71 and are encrypted by DataUtil into message_content. The flight
	 * number is the title's first five characters, so "CI102 is cancelled" gives "CI102", and a
	 * shorter title throws. The sent time fills the created, start and expiry columns, and the
	 * uuid is also used as the data id.
	 */
	static ContentValues message(String aUuid, String aSubscriberId, String aTitle, String aType, String aDescription, String aSent) throws Exception {
		JSONObject form_data = new JSONObject().put("arrival_datetime", aSent).put("notification_type", aType)
				.put("flight_no", aTitle.substring(0, 5)).put("description", aDescription);
		String content = DataUtil.dataEncrypt(new JSONObject().put("message_form_type", 71).put("form_data", form_data).toString());
		ContentValues values = new ContentValues();
		values.put("message_uuid", aUuid);
		values.put("message_data_id", aUuid);
		values.put("message_id", aSubscriberId);
		values.put("message_title", aTitle);
		values.put("message_content", content);
		values.put("message_created_date", aSent);
		values.put("message_start_time", aSent);
		values.put("message_status", "2");
		values.put("message_form_type", "71");
		values.put("message_expire_time", aSent);
		return values;
	}

	/**
	 * Returns the subscriber_id of every FlightSubscriberTable row in load order and closes the
	 * table before returning.
	 */
	static List<String> subscriberIds(Context aContext) {
		FlightSubscriberTable table = new FlightSubscriberTable(aContext);
		List<String> ids = new ArrayList<String>();
		for (ContentValues row : table.load(aContext)) {
			ids.add(row.getAsString("subscriber_id"));
		}
		table.close();
		return ids;
	}

	/**
	 * Loads one subscription by its id, sets received_date as the platform's ack does, saves it
	 * back and asserts that the save succeeded.
	 */
	static void acked(Context aContext, String aSubscriberId, String aUpdated) {
		FlightSubscriberTable table = new FlightSubscriberTable(aContext);
		ContentValues row = table.load(aSubscriberId);
		row.put("received_date", aUpdated);
		assertTrue(table.saveAll(aContext, Arrays.asList(row)));
		table.close();
	}
}
