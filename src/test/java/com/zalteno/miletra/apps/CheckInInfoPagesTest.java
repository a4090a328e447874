/*
 * Robolectric test of the flight info and passenger info pages and of logging out. One passenger
 * is checked in at the back-end and a card token is stored before the app opens. The flight info
 * button then logs in by PNR, and the test reads both flight cards. It goes back to the menu and
 * reads the passenger rows for each flight. It ends by tapping the menu's title bar right item,
 * and checks the logout in the welcome text, in eCheckInStatus and in the stored return_flag.
 */
package com.zalteno.miletra.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;

import com.zalteno.database.MemberProfileTable;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The flight info and passenger info pages; log out clears the login. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppFixture.PostRecordingWebView.class)
public class CheckInInfoPagesTest {

	@Before
	public void setUp() throws Exception {
		CheckInKit.setUp();
	}

	@After
	public void tearDown() {
		CheckInKit.tearDown();
	}

	@Test
	public void flightAndPassengerInfoThenLogOut() throws Exception {
		CheckInKit.checkedInBefore("ABC123", "WANG", "DAVID", "WANG/DAVID MR");
		// The stored token gives the logout something to clear; return_flag is asserted empty at
		// the end.
		CheckInLoginTest.storeToken("TK5F3A9C");
		ActivityController<eCheckInMainPage> controller = CheckInKit.openFromHome();
		eCheckInMainPage main = controller.get();
		CheckInKit.openLoggedIn(controller, R.id.flight_info_button, "ABC123", "WANG", "DAVID");

		AppFixture.page(main, eCheckInFlightInfoPage.class);
		assertEquals("Booking reference: ABC123", AppFixture.text(main, R.id.pnr_label));
		ViewGroup cards = main.findViewById(R.id.flight_info_view);
		assertEquals(2, cards.getChildCount());
		// Only the text up to airline and flight number is kept, so later fields of the card are
		// not compared.
		assertEquals("Departure flight | CI | 100", AppFixture.texts(cards.getChildAt(0)).replaceFirst("^(.*? \\| CI \\| 100).*", "$1"));
		assertEquals("Onward flight | CI | 101", AppFixture.texts(cards.getChildAt(1)).replaceFirst("^(.*? \\| CI \\| 101).*", "$1"));
		main.onBackPressed();

		AppFixture.page(main, eCheckInMenuPage.class);
		AppFixture.click(main, R.id.pax_info_button);
		List<String> rows = AppFixture.rows(AppFixture.page(main, eCheckInPaxInfoPage.class));
		// Six rows: a heading per flight, each followed by its two passengers; only David on CI100
		// was checked in, at 31C.
		assertEquals(rows.toString(), 6, rows.size());
		assertEquals("Departure flight:CI100", rows.get(0));
		assertEquals("WANG/DAVID MR | Checked in | 31C", rows.get(1));
		assertEquals("WANG/MEI MRS | Not checked in | Travelling with an infant", rows.get(2));
		assertEquals("Onward flight:CI101", rows.get(3));
		assertEquals("WANG/DAVID MR | Not checked in", rows.get(4));
		assertEquals("WANG/MEI MRS | Not checked in | Travelling with an infant", rows.get(5));
		main.onBackPressed();

		AppFixture.page(main, eCheckInMenuPage.class);
		assertEquals("Logged in with booking reference ABC123", AppFixture.text(main, R.id.welcome_label));
		// On the menu, the right title bar item logs out.
		CheckInKit.titlebarRight(main);
		assertEquals(main.getString(R.string.page_mobile_checkin_welcome), AppFixture.text(main, R.id.welcome_label));
		assertFalse(eCheckInStatus.getInstance().isLogin());
		// The logout also empties the stored card token, not only the in-memory login.
		assertEquals("", MemberProfileTable.loadMemberProfile(RuntimeEnvironment.getApplication()).getAsString("return_flag"));
	}
}
