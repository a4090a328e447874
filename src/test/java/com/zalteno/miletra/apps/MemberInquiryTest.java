/*
 * Drives the member-services forms (card-number inquiry, password inquiry and password
 * application) from Home through the form and confirm pages to the closing alert, against the
 * backend that AppFixture.backend() provides. Each flow fills a form, presses the title bar's
 * right button once to reach the confirm page and again to submit, then reads and closes the
 * alert. Mails and member records are read back through MemberTable. The last test calls
 * MemberService directly, without any page.
 */
package com.zalteno.miletra.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import backend.MemberTable;

import com.miletra.cimobile.service.MemberService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Card-number inquiry, password inquiry and applying for a password: the form, the confirm page, the result. */
@RunWith(RobolectricTestRunner.class)
public class MemberInquiryTest {

	private static void fill(PageMemberServicesController aController, int aRow, String aCard, String aLast, String aFirst,
			String aBirthday) {
		// aRow is the menu row that opens the form. A null card skips the card field; the
		// card-number inquiry passes null.
		AppFixture.click(aController, aRow);
		MemberServicesSteps.waitForPage(aController, PageMemberServicesForm.class);
		if (aCard != null) {
			MemberServicesSteps.type(aController, R.id.cardnumber, aCard);
		}
		MemberServicesSteps.type(aController, R.id.lastname, aLast);
		MemberServicesSteps.type(aController, R.id.firstname, aFirst);
		MemberServicesSteps.type(aController, R.id.birthday, aBirthday);
	}

	private static List<Map<String, String>> outbox() throws Exception {
		// Each mail the backend recorded is a map, read here by the keys kind, to and card_no.
		return MemberTable.of(AppFixture.backend()).outbox();
	}

	@Test
	public void cardNumberInquiryMailsTheCardNumber() throws Exception {
		PageMemberServicesController controller = MemberServicesSteps.openFromHome();
		// Names go in lower case; the confirm page shows them upper-cased, with an email row even
		// though no email was typed.
		fill(controller, R.id.inquire_cardno, null, "chen", "taiming", "1980-05-07");
		// The outbox size is taken before submitting, so the new mail is found by that index
		// whatever mails were already there.
		int mails = outbox().size();
		MemberServicesSteps.clickRight(controller);
		MemberServicesSteps.waitForPage(controller, PageMemberServicesConfirm.class);
		assertEquals(Arrays.asList("Name: CHEN/TAIMING", "Date of birth: 1980-05-07", "Email: chen.taiming@example.test"),
				MemberServicesSteps.rows(controller));

		MemberServicesSteps.clickRight(controller);
		assertEquals(controller.getString(R.string.member_services_confirm_alert_inquire_card_no), MemberServicesSteps.alert(controller));
		MemberServicesSteps.closeAlert(controller);
		// After the card-number alert the menu comes back, while after the password alert the form
		// stays, so the pages awaited differ between the two flows.
		MemberServicesSteps.waitForPage(controller, PageMemberServices.class);
		Map<String, String> mail = outbox().get(mails);
		// Kind, recipient and card number are joined so that one assertion checks all three.
		assertEquals("SendCrdQryMail chen.taiming@example.test AB1234567", mail.get("kind") + " " + mail.get("to") + " " + mail.get("card_no"));
	}

	@Test
	public void passwordInquiryMailsThePassword() throws Exception {
		PageMemberServicesController controller = MemberServicesSteps.openFromHome();
		// A lower-case card number is typed, and the confirm page shows it upper-cased.
		fill(controller, R.id.inquire_password, "cd7654321", "LIN", "MEIHUA", "1992-11-23");
		int mails = outbox().size();
		MemberServicesSteps.clickRight(controller);
		MemberServicesSteps.waitForPage(controller, PageMemberServicesConfirm.class);
		assertEquals(Arrays.asList("Card number: CD7654321", "Name: LIN/MEIHUA", "Date of birth: 1992-11-23", "Email: lin.meihua@example.test"),
				MemberServicesSteps.rows(controller));

		MemberServicesSteps.clickRight(controller);
		assertEquals(controller.getString(R.string.member_services_confirm_alert_inquire_password), MemberServicesSteps.alert(controller));
		MemberServicesSteps.closeAlert(controller);
		MemberServicesSteps.waitForPage(controller, PageMemberServicesForm.class);
		assertEquals("SendPwdQryMail", outbox().get(mails).get("kind"));
	}

	@Test
	public void applyPasswordSetsTheNewPassword() throws Exception {
		PageMemberServicesController controller = MemberServicesSteps.openFromHome();
		fill(controller, R.id.apply_password, "EF1000001", "SMITH", "JOHN", "1975-02-14");
		MemberServicesSteps.clickRight(controller);
		MemberServicesSteps.waitForPage(controller, PageMemberServicesConfirm.class);
		assertEquals(4, MemberServicesSteps.rows(controller).size());

		MemberServicesSteps.type(controller, R.id.password, "new2026");
		// Password and confirmation differ here, so the mismatch alert comes up and the confirm
		// page stays on top.
		MemberServicesSteps.type(controller, R.id.confirm, "new2027");
		MemberServicesSteps.clickRight(controller);
		assertEquals(controller.getString(R.string.member_services_confirm_alert_password_not_match), MemberServicesSteps.alert(controller));
		MemberServicesSteps.closeAlert(controller);
		MemberServicesSteps.waitForPage(controller, PageMemberServicesConfirm.class);

		// Only the confirmation is retyped; the password field keeps the value typed before.
		MemberServicesSteps.type(controller, R.id.confirm, "new2026");
		MemberServicesSteps.clickRight(controller);
		assertEquals(controller.getString(R.string.member_services_confirm_alert_apply_password), MemberServicesSteps.alert(controller));
		MemberServicesSteps.closeAlert(controller);
		MemberServicesSteps.waitForPage(controller, PageMemberServicesForm.class);
		// The new password is read back from the member record by card number.
		assertEquals("new2026", MemberTable.of(AppFixture.backend()).byCard("EF1000001").get("password"));
	}

	@Test
	public void noMemberShowsTheServersMessage() throws Exception {
		PageMemberServicesController controller = MemberServicesSteps.openFromHome();
		// The birthday is one year off the member's, so the message is the server's text rather
		// than a string resource, and the form stays on top.
		fill(controller, R.id.inquire_password, "AB1234567", "CHEN", "TAIMING", "1981-05-07");
		MemberServicesSteps.clickRight(controller);
		assertEquals("No member matches this card number, name and date of birth.", MemberServicesSteps.alert(controller));
		assertTrue(MemberServicesSteps.top(controller) instanceof PageMemberServicesForm);
	}

	/** After another flow has left its inquiry in the shared data, a saved login's mileage tap asks to log in again. */
	@Test
	public void mileageAfterAnInquiryAsksToLogIn() throws Exception {
		PageMemberServicesController controller = MemberServicesSteps.openFromHome();
		PageMemberServicesLogin login = MemberServicesSteps.openLogin(controller);
		// Passing true saves the login in the profile before the card-number inquiry runs.
		MemberServicesSteps.logIn(controller, login, "AB1234567", "abc123", true);
		MemberServicesSteps.waitForPage(controller, PageMemberServicesConfirm.class);
		AppFixture.waitFor("the mileage", () -> AppFixture.shows(controller, "AB1234567"));
		controller.popPage();
		MemberServicesSteps.waitForPage(controller, PageMemberServices.class);

		fill(controller, R.id.inquire_cardno, null, "CHEN", "TAIMING", "1980-05-07");
		MemberServicesSteps.clickRight(controller);
		MemberServicesSteps.waitForPage(controller, PageMemberServicesConfirm.class);
		// Each pop is awaited before the next, going from confirm to form and then to the menu.
		controller.popPage();
		MemberServicesSteps.waitForPage(controller, PageMemberServicesForm.class);
		controller.popPage();
		MemberServicesSteps.waitForPage(controller, PageMemberServices.class);

		AppFixture.click(controller, R.id.inquire_mileage);
		// next expects the login activity to be started, so a mileage page shown straight away
		// would fail here.
		AppFixture.next(controller, PageMemberServicesLogin.class);
	}

	/** A mail the service refuses is reported as failed, with the service's description. */
	@Test
	public void refusedMailIsAFailure() throws Exception {
		// Called only so the backend is in place before the service call; its return value is not
		// used.
		AppFixture.backend();
		Application app = RuntimeEnvironment.getApplication();
		// The email passed does not match the member's record, and the service reports this with
		// result false and an error_message.
		Map<String, Object> result = new MemberService().sendCrdQryMail(app, "en-US", "TAIMING", "CHEN", "1980-05-07", "someone@example.test", "DEV1");
		assertEquals(false, result.get("result"));
		assertEquals("The email address does not match the member's record.", result.get("error_message"));
	}
}
