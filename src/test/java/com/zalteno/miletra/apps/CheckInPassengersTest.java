/*
 * Robolectric tests of checking passengers in. After PNR login and the order page, the menu shows
 * the terms page first; agreeing shows the check-in page with one checkbox row per passenger not
 * yet checked in. The first test checks both passengers in with a window preference and reads the
 * seats per flight. The second shows a flight notice over the result, keeps the agreement across
 * pause and resume, and has the terms asked again after a cancel. The third declines the terms,
 * then shows that a passenger checked in beforehand is not offered.
 */
package com.zalteno.miletra.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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

/** From Home, log in by PNR, confirm the order, agree to the notice, check passengers in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppFixture.PostRecordingWebView.class)
public class CheckInPassengersTest {

	@Before
	public void setUp() throws Exception {
		CheckInKit.setUp();
	}

	@After
	public void tearDown() {
		CheckInKit.tearDown();
	}

	@Test
	public void checkInBothPassengersListsSeatsPerFlight() throws Exception {
		ActivityController<eCheckInMainPage> controller = CheckInKit.openFromHome();
		eCheckInMainPage main = controller.get();

		eCheckInLoginPage login = CheckInKit.openLogin(controller, R.id.check_in_button);
		// Lower-case input is accepted; the order page shows the PNR in upper case, ABC123.
		eCheckInOrderInfoPage order = CheckInKit.loginByPnr(login, "abc123", "Wang", "David");
		assertEquals(login.getString(R.string.page_pnr_info_comfirm_pnr_id) + "ABC123", AppFixture.text(login, R.id.pnr_id_label));
		assertEquals("CI", AppFixture.text(login, R.id.aircd_label));
		assertEquals("100", AppFixture.text(login, R.id.flight_number_label));
		assertEquals("Taipei TPE", AppFixture.text(login, R.id.departure_label));
		assertEquals("2026/12/20 08:30", AppFixture.text(login, R.id.departure_date_label));
		CheckInKit.confirmOrder(controller, login);

		// the terms come first; agreeing shows the check-in page
		AppFixture.page(main, eCheckInCheckInNoticePage.class);
		AppFixture.click(main, R.id.agree_button);
		eCheckInCheckInPage page = AppFixture.page(main, eCheckInCheckInPage.class);
		ViewGroup customers = main.findViewById(R.id.customer_block);
		assertEquals(2, customers.getChildCount());
		for (int i = 0; i < customers.getChildCount(); i++) {
			// Each press ticks one passenger row, so both are chosen.
			AppFixture.press(customers.getChildAt(i).findViewById(R.id.check_box));
		}
		assertTrue(((CheckBox) customers.getChildAt(1).findViewById(R.id.check_box)).isChecked());
		// seat_pref_w asks for window seats.
		AppFixture.click(main, R.id.seat_pref_w);
		CheckInKit.titlebarRight(main);

		assertEquals(main.getString(R.string.page_check_in_all_custom_succeed), CheckInKit.alertClick(main, R.id.done_button));
		eCheckInCheckInResultPage result = AppFixture.page(main, eCheckInCheckInResultPage.class);
		List<String> rows = AppFixture.rows(result);
		// window seats in row order: 31A and 31F on CI100; the return check-in gives 41F (41A is taken) and 42A on CI101
		assertEquals(rows.toString(), 6, rows.size());
		// Each flight has a heading with its count of passengers checked in, then one row per
		// passenger.
		assertEquals("Departure flight CI100 | 2 passenger(s) checked in", rows.get(0));
		assertEquals("WANG/DAVID MR | 31A", rows.get(1));
		assertEquals("WANG/MEI MRS | 31F", rows.get(2));
		assertEquals("Onward flight CI101 | 2 passenger(s) checked in", rows.get(3));
		assertEquals("WANG/DAVID MR | 41F", rows.get(4));
		assertEquals("WANG/MEI MRS | 42A", rows.get(5));

		// "keep seats" goes back to the menu, which now greets the booking
		AppFixture.click(main, R.id.no_change_button);
		AppFixture.page(main, eCheckInMenuPage.class);
		assertEquals("Logged in with booking reference ABC123", AppFixture.text(main, R.id.welcome_label));
	}

	@Test
	public void flightNoticeShowsOnTheResultAndTheTermsAreAskedAgain() throws Exception {
		ActivityController<eCheckInMainPage> controller = CheckInKit.openFromHome();
		eCheckInMainPage main = controller.get();
		// DEF456 with CHEN LING is the CI200 booking, whose flight notice is checked below.
		CheckInKit.openLoggedIn(controller, R.id.check_in_button, "DEF456", "CHEN", "LING");
		AppFixture.page(main, eCheckInCheckInNoticePage.class);
		AppFixture.click(main, R.id.agree_button);
		AppFixture.page(main, eCheckInCheckInPage.class);

		// the agreed terms hold when the app comes back
		controller.pause().resume();
		// Runs the tasks queued on the main looper, so the work of resume is done before the page
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		AppFixture.page(main, eCheckInCheckInPage.class);
		// Only the first passenger is ticked.
		AppFixture.press(((ViewGroup) main.findViewById(R.id.customer_block)).getChildAt(0).findViewById(R.id.check_box));
		CheckInKit.titlebarRight(main);
		assertEquals(main.getString(R.string.page_check_in_all_custom_succeed), CheckInKit.alertClick(main, R.id.done_button));

		// CI200's notice shows over the result page; "keep seats" then returns to the menu
		AppFixture.page(main, eCheckInCheckInResultPage.class);
		// The notice alert must be dismissed before the result page's buttons can be tapped.
		assertEquals("Please be at the gate 40 minutes before departure.", CheckInKit.alertClick(main, R.id.done_button));
		AppFixture.click(main, R.id.no_change_button);
		AppFixture.page(main, eCheckInMenuPage.class);

		// cancelled and checked in again in the same session: the terms are asked again
		AppFixture.click(main, R.id.cancel_check_in_button);
		// Already logged in, so the cancel button opens its page without the login activity.
		AppFixture.page(main, eCheckInCancelCheckInPage.class);
		AppFixture.press(((ViewGroup) main.findViewById(R.id.customer_block)).getChildAt(0).findViewById(R.id.check_box));
		CheckInKit.titlebarRight(main);
		assertEquals(main.getString(R.string.page_cancel_check_in_cancel_succeed), CheckInKit.alertClick(main, R.id.done_button));
		AppFixture.page(main, eCheckInMenuPage.class);
		AppFixture.click(main, R.id.check_in_button);
		AppFixture.page(main, eCheckInCheckInNoticePage.class);
	}

	@Test
	public void declineLeavesTheTermsAndOnlyPassengersNotCheckedInAreOffered() throws Exception {
		// David is checked in beforehand; Mei is not.
		CheckInKit.checkedInBefore("ABC123", "WANG", "DAVID", "WANG/DAVID MR");
		ActivityController<eCheckInMainPage> controller = CheckInKit.openFromHome();
		eCheckInMainPage main = controller.get();
		// MEI is the other passenger on ABC123.
		CheckInKit.openLoggedIn(controller, R.id.check_in_button, "ABC123", "WANG", "MEI");
		AppFixture.page(main, eCheckInCheckInNoticePage.class);
		// Declining returns to the menu without agreeing.
		AppFixture.click(main, R.id.decline_button);
		AppFixture.page(main, eCheckInMenuPage.class);

		// After a decline, the terms are shown again.
		AppFixture.click(main, R.id.check_in_button);
		AppFixture.page(main, eCheckInCheckInNoticePage.class);
		AppFixture.click(main, R.id.agree_button);
		AppFixture.page(main, eCheckInCheckInPage.class);
		ViewGroup customers = main.findViewById(R.id.customer_block);
		// Only Mei is offered, since David's earlier check-in is held at the back-end.
		assertEquals(1, customers.getChildCount());
		assertEquals("WANG/MEI MRS", ((CheckBox) customers.getChildAt(0).findViewById(R.id.check_box)).getText().toString());
	}
}
