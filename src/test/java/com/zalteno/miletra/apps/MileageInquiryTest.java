/*
 * Logs in to the mileage inquiry through the member-services login page, then checks the mileage
 * rows, the login error messages, and a saved login through to log out.
 */
package com.zalteno.miletra.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.zalteno.database.MemberProfileTable;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MileageInquiryTest {

	@Test
	public void loginThenMileageShown() throws Exception {
		PageMemberServicesController controller = MemberServicesSteps.openFromHome();
		PageMemberServicesLogin login = MemberServicesSteps.openLogin(controller);
		MemberServicesSteps.logIn(controller, login, "AB1234567", "abc123", false);
		MemberServicesSteps.waitForPage(controller, PageMemberServicesConfirm.class);
		// The confirm page can be on top before its rows are filled, so the wait is on five rows,
		// not on the page.
		AppFixture.waitFor("the mileage", () -> MemberServicesSteps.rows(controller).size() == 5);
		assertEquals(Arrays.asList("Name: MR TAIMING CHEN", "Card number: AB1234567", "Card type: Silver", "Valid until: 2027-12-31",
				"Mileage: 48250 miles"), MemberServicesSteps.rows(controller));
	}

	@Test
	public void badCardFormatAndWrongPasswordShowTheirMessages() throws Exception {
		PageMemberServicesController controller = MemberServicesSteps.openFromHome();
		PageMemberServicesLogin login = MemberServicesSteps.openLogin(controller);
		// A seven-character card number is refused on the login page itself with a resource
		// message, and no login is sent.
		MemberServicesSteps.type(login, R.id.cardnumber, "AB12345");
		MemberServicesSteps.type(login, R.id.password, "abc123");
		MemberServicesSteps.clickRight(login);
		assertEquals(login.getString(R.string.member_services_form_cardno_error), MemberServicesSteps.alert(login));
		MemberServicesSteps.closeAlert(login);

		// The same login page is reused after closing the alert. A wrong password gives the
		// server's message on the menu, which stays on top.
		MemberServicesSteps.logIn(controller, login, "AB1234567", "wrong99", false);
		assertEquals("The card number or password is incorrect.", MemberServicesSteps.alert(controller));
		assertTrue(MemberServicesSteps.top(controller) instanceof PageMemberServices);
	}

	/** "save" keeps the login in the profile: the next tap shows the mileage at once, until Log out. */
	@Test
	public void savedLoginGoesStraightToMileageUntilLogOut() throws Exception {
		PageMemberServicesController controller = MemberServicesSteps.openFromHome();
		PageMemberServicesLogin login = MemberServicesSteps.openLogin(controller);
		// Saving the login stores the card number in the profile and marks the profile as logged
		// in.
		MemberServicesSteps.logIn(controller, login, "CD7654321", "sky2025", true);
		MemberServicesSteps.waitForPage(controller, PageMemberServicesConfirm.class);
		AppFixture.waitFor("the mileage", () -> MemberServicesSteps.rows(controller).size() == 5);
		ContentValues profile = MemberProfileTable.loadMemberProfile(RuntimeEnvironment.getApplication());
		assertEquals("CD7654321", profile.getAsString("card_no"));
		assertTrue(new MemberProfileTable(RuntimeEnvironment.getApplication()).isLogin());

		controller.popPage();
		MemberServicesSteps.waitForPage(controller, PageMemberServices.class);
		// With the saved login, the mileage row shows the mileage page directly instead of
		// starting the login activity.
		AppFixture.click(controller, R.id.inquire_mileage);
		MemberServicesSteps.waitForPage(controller, PageMemberServicesConfirm.class);
		AppFixture.waitFor("the mileage again", () -> MemberServicesSteps.rows(controller).contains("Mileage: 152300 miles"));

		// On the mileage page the right button logs out, which returns to the menu and clears the
		// profile's login state.
		MemberServicesSteps.clickRight(controller);
		MemberServicesSteps.waitForPage(controller, PageMemberServices.class);
		assertTrue(!new MemberProfileTable(RuntimeEnvironment.getApplication()).isLogin());
		AppFixture.click(controller, R.id.inquire_mileage);
		AppFixture.next(controller, PageMemberServicesLogin.class);
	}
}
