/*
 * Robolectric tests of cancelling check-in. Each test starts from its own back-end, opens the
 * check-in activity from Home and logs in by PNR through the cancel button. The first test checks
 * both passengers in at the back-end beforehand, cancels one on the cancel page and then reads the
 * passenger info page. The second logs in with nobody checked in and expects a refusal alert.
 */
package com.zalteno.miletra.apps;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.CheckBox;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Cancel the check-in of chosen passengers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppFixture.PostRecordingWebView.class)
public class CheckInCancelTest {

	@Before
	public void setUp() throws Exception {
		// Starts a new back-end with fresh seats and clears the login and the terms agreement, so
		// no test sees another's check-ins.
		CheckInKit.setUp();
	}

	@After
	public void tearDown() {
		CheckInKit.tearDown();
	}

	@Test
	public void cancelOnePassengerFreesIt() throws Exception {
		// Both names go in one comma-separated strPaxName, so both passengers are checked in
		// before the app logs in.
		CheckInKit.checkedInBefore("ABC123", "WANG", "DAVID", "WANG/DAVID MR,WANG/MEI MRS");
		ActivityController<eCheckInMainPage> controller = CheckInKit.openFromHome();
		eCheckInMainPage main = controller.get();
		CheckInKit.openLoggedIn(controller, R.id.cancel_check_in_button, "ABC123", "WANG", "DAVID");

		AppFixture.page(main, eCheckInCancelCheckInPage.class);
		ViewGroup customers = main.findViewById(R.id.customer_block);
		// One row per checked-in passenger, David first.
		assertEquals(2, customers.getChildCount());
		CheckBox david = customers.getChildAt(0).findViewById(R.id.check_box);
		assertEquals("WANG/DAVID MR", david.getText().toString());
		// Only David is ticked, so Mei must stay checked in.
		AppFixture.press(david);
		CheckInKit.titlebarRight(main);
		// Tapping done on the success alert brings back the menu, which is checked next.
		assertEquals(main.getString(R.string.page_cancel_check_in_cancel_succeed), CheckInKit.alertClick(main, R.id.done_button));

		AppFixture.page(main, eCheckInMenuPage.class);
		AppFixture.click(main, R.id.pax_info_button);
		List<String> rows = AppFixture.rows(AppFixture.page(main, eCheckInPaxInfoPage.class));
		// Row 0 is the flight heading, so passengers start at index 1.
		assertEquals("WANG/DAVID MR | Not checked in", rows.get(1));
		assertEquals("WANG/MEI MRS | Checked in | 31D | Travelling with an infant", rows.get(2));
	}

	@Test
	public void cancelWithNobodyCheckedInIsRefused() throws Exception {
		ActivityController<eCheckInMainPage> controller = CheckInKit.openFromHome();
		eCheckInMainPage main = controller.get();
		// MEI is the other passenger on ABC123; with no check-in held, the cancel button gives
		// this alert.
		CheckInKit.openLoggedIn(controller, R.id.cancel_check_in_button, "ABC123", "WANG", "MEI");
		assertEquals(main.getString(R.string.page_check_in_all_non_check_in), CheckInKit.alert(main));
	}
}
