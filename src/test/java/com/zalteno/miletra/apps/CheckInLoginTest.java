/*
 * Robolectric tests of the three ways to log in from the check-in login activity: PNR with names,
 * card number with password, and a card token kept in the member profile's return_flag. Card login
 * leads to a PNR choice page, then the order page, and stores the card number and the token the
 * back-end returns. With a token stored, tapping the card button logs in without the password
 * form, and a token the back-end refuses is cleared. For empty, unmatched or wrong input the
 * back-end's message shows as an alert, the input page stays and no login is held.
 */
package com.zalteno.miletra.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.view.ViewGroup;

import com.zalteno.database.MemberProfileTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Log in by PNR and name, by card number and password, by the stored card token. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppFixture.PostRecordingWebView.class)
public class CheckInLoginTest {

	@Before
	public void setUp() throws Exception {
		CheckInKit.setUp();
	}

	@After
	public void tearDown() {
		CheckInKit.tearDown();
	}

	@Test
	public void cardLoginChoosesAPnrAndKeepsTheCardToken() throws Exception {
		ActivityController<eCheckInMainPage> controller = CheckInKit.openFromHome();
		eCheckInMainPage main = controller.get();
		eCheckInLoginPage login = CheckInKit.openLogin(controller, R.id.flight_info_button);
		AppFixture.click(login, R.id.login_by_card_button);
		CheckInKit.type(login, R.id.card_number_field, "1234567890");
		CheckInKit.type(login, R.id.card_password_field, "secret1");
		CheckInKit.titlebarRight(login);

		AppFixture.page(login, eCheckInSelectPnrPage.class);
		ViewGroup choices = login.findViewById(R.id.selection_group);
		// The card's two bookings, in the order the back-end lists them.
		assertEquals(2, choices.getChildCount());
		assertEquals("CI200 | DEF456 | 2026/12/21", AppFixture.texts(choices.getChildAt(0)));
		assertEquals("CI100 | GHI789 | 2026/12/20", AppFixture.texts(choices.getChildAt(1)));
		// Choice ids start at eCheckInSelectPnrPage.FIRST_ID, so FIRST_ID + 1 is the second row,
		// CI100 with GHI789.
		AppFixture.click(login, eCheckInSelectPnrPage.FIRST_ID + 1);
		CheckInKit.titlebarRight(login);

		AppFixture.page(login, eCheckInOrderInfoPage.class);
		// The order page shows the chosen GHI789, not the first row's DEF456.
		assertEquals(login.getString(R.string.page_pnr_info_comfirm_pnr_id) + "GHI789", AppFixture.text(login, R.id.pnr_id_label));
		ContentValues profile = MemberProfileTable.loadMemberProfile(RuntimeEnvironment.getApplication());
		assertEquals("1234567890", profile.getAsString("card_no"));
		// The card login saved the token TK5F3A9C from the back-end, ready for a later login
		// without password.
		assertEquals("TK5F3A9C", profile.getAsString("return_flag"));
		// Once the login activity's result reaches the menu, the menu opens the page of the button
		// that asked, flight info.
		CheckInKit.confirmOrder(controller, login);

		// the flight-info button that asked for the login opens its page now
		AppFixture.page(main, eCheckInFlightInfoPage.class);
		assertEquals("Booking reference: GHI789", AppFixture.text(main, R.id.pnr_label));
	}

	@Test
	public void storedCardTokenLogsInAndARefusedOneIsForgotten() throws Exception {
		storeToken("EXPIRED1");
		ActivityController<eCheckInMainPage> controller = CheckInKit.openFromHome();
		eCheckInLoginPage login = CheckInKit.openLogin(controller, R.id.pax_info_button);
		AppFixture.click(login, R.id.login_by_card_button);
		// With a token stored, the card button logs in at once; this token is refused, and the
		// back-end's message shows.
		assertEquals("Your saved login has expired. Please log in with your password.", CheckInKit.alertClick(login, R.id.done_button));
		// The refused token is cleared to an empty string, so the next tap would ask for the
		// password.
		assertEquals("", MemberProfileTable.loadMemberProfile(RuntimeEnvironment.getApplication()).getAsString("return_flag"));

		storeToken("TK5F3A9C");
		// A token the back-end accepts goes straight to the PNR choice, listing the card's two
		// bookings.
		AppFixture.click(login, R.id.login_by_card_button);
		AppFixture.page(login, eCheckInSelectPnrPage.class);
		assertEquals(2, ((ViewGroup) login.findViewById(R.id.selection_group)).getChildCount());
	}

	@Test
	public void wrongOrEmptyInputShowsTheServersMessage() throws Exception {
		ActivityController<eCheckInMainPage> controller = CheckInKit.openFromHome();
		eCheckInLoginPage login = CheckInKit.openLogin(controller, R.id.check_in_button);
		CheckInKit.type(login, R.id.pnr_field, "ABC123");
		CheckInKit.titlebarRight(login);
		// Only the PNR was typed, so both names are empty.
		assertEquals("Please enter the booking reference, last name and first name.", CheckInKit.alertClick(login, R.id.done_button));

		CheckInKit.type(login, R.id.pnr_last_name_field, "WANG");
		CheckInKit.type(login, R.id.pnr_first_name_field, "LING");
		CheckInKit.titlebarRight(login);
		// LING is no passenger of ABC123.
		assertEquals("No booking matches this booking reference and name.", CheckInKit.alertClick(login, R.id.done_button));

		AppFixture.click(login, R.id.login_by_card_button);
		CheckInKit.type(login, R.id.card_number_field, "1234567890");
		CheckInKit.type(login, R.id.card_password_field, "wrong");
		CheckInKit.titlebarRight(login);
		assertEquals("The member card number or password is wrong.", CheckInKit.alertClick(login, R.id.done_button));
		// After the alert the input page is still the visible page.
		assertTrue(AppFixture.page(login, eCheckInLoginInputPage.class).isVisible());
		assertTrue(!eCheckInStatus.getInstance().isLogin());
	}

	static void storeToken(String aToken) {
		// The profile is loaded, has its card_no and return_flag overwritten and is saved back, so
		// its other fields keep their values; the table is closed after.
		MemberProfileTable table = new MemberProfileTable(RuntimeEnvironment.getApplication());
		ContentValues profile = table.loadMemberProfile();
		profile.put("card_no", "1234567890");
		profile.put("return_flag", aToken);
		table.saveMemberProfile(RuntimeEnvironment.getApplication(), profile);
		table.close();
	}
}
