package com.zalteno.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import com.zalteno.miletra.apps.AppFixture;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageStoreTest {

	@Test
	public void messagesAndFlightSubscriptionsKeepToTheirTables() {
		AppFixture.seedProfile("en_US");
		Application app = RuntimeEnvironment.getApplication();
		MessageStore store = new MessageStore(app);

		// a polled message is read back from cps_Message_Store
		ContentValues message = new ContentValues();
		message.put("message_uuid", "U1");
		message.put("message_id", "M1");
		message.put("message_title", "Gate change");
		message.put("message_status", "1");
		assertTrue(store.saveAll(Collections.singletonList(message)));
		ArrayList<ContentValues> messages = store.load(app);
		assertEquals(1, messages.size());
		assertEquals("Gate change", messages.get(0).getAsString("message_title"));

		// a flight subscription goes to the time table (made from its raw script) and is found there
		assertFalse(store.isSubScribed(app, "2026-12-20", "TPE", "NRT"));
		assertTrue(store.insert("2026-12-20", "TPE", "NRT"));
		assertTrue(store.isSubScribed(app, "2026-12-20", "TPE", "NRT"));
		assertFalse(store.isSubScribed(app, "2026-12-21", "TPE", "NRT"));
		assertEquals(1, new TimeTable(app).load(app).size());
		assertEquals(1, store.load(app).size());
	}
}
