/*
 * Tests applying for membership from Home, against the back-end replacement: the form is reached
 * through the member services pages, then filled through its pickers, birthday dialog and text
 * fields as a user fills it. One test matches the card number in the welcome alert with the member
 * row the back-end stored; the other checks the missing-field alert and the alert for an existing
 * member.
 */
package com.zalteno.miletra.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import backend.MemberTable;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ApplyMembershipTest {

	/**
	 * Waits for the apply page, since the form's views exist only once that page is on top.
	 */
	private static PageMemberServicesController openForm() throws Exception {
		PageMemberServicesController controller = MemberServicesSteps.openFromHome();
		AppFixture.click(controller, R.id.apply_member);
		MemberServicesSteps.waitForPage(controller, PageMemberServicesApplyUser.class);
		return controller;
	}

	/** Taps a picker and chooses the item at this position of its list. */
	private static void choose(PageMemberServicesController aController, int aPicker, int aPosition) {
		AppFixture.click(aController, aPicker);
		// Reads the dialog the tap has just opened; idling the looper afterwards runs what the
		// chosen item posted before the next field is filled.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(aPosition);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pickBirthday(PageMemberServicesController aController, int aYear, int aMonth, int aDay) {
		AppFixture.click(aController, R.id.birthday);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog counts months from zero, so May, passed as 5, is set as 4, and the
		// stored date still reads 1990-05-07.
		dialog.updateDate(aYear, aMonth - 1, aDay);
		AppFixture.press(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** Fills the form for a United States national living there (passport, no ID or Chinese name). */
	private static void fill(PageMemberServicesController aController, String aLast, String aFirst, int aYear, int aMonth, int aDay) {
		choose(aController, R.id.salutation, 0);
		choose(aController, R.id.nationality, 14);
		MemberServicesSteps.type(aController, R.id.lastname, aLast);
		MemberServicesSteps.type(aController, R.id.firstname, aFirst);
		MemberServicesSteps.type(aController, R.id.passport_number, "P1234567");
		pickBirthday(aController, aYear, aMonth, aDay);
		MemberServicesSteps.type(aController, R.id.email, aFirst.toLowerCase() + "@example.test");
		choose(aController, R.id.stay_country, 14);
		MemberServicesSteps.type(aController, R.id.phone_number, "5550123");
		MemberServicesSteps.type(aController, R.id.password, "abc123");
		MemberServicesSteps.type(aController, R.id.confirm, "abc123");
	}

	@Test
	public void applyShowsTheNewCardNumber() throws Exception {
		PageMemberServicesController controller = openForm();
		fill(controller, "wang", "xiaoming", 1990, 5, 7);
		// The phone country code is never typed in fill, so the form sets it from the choices
		// made; here it comes out as 1.
		assertEquals("1", AppFixture.text(controller, R.id.phone_country_code));
		AppFixture.click(controller, R.id.submit);

		// The whole message must match, the card number being WA and seven digits; that captured
		// number is the key for the back-end's member row.
		Matcher card = Pattern.compile("Welcome! Your membership card number is (WA\\d{7})\\.").matcher(MemberServicesSteps.alert(controller));
		assertTrue(card.matches());
		Map<String, String> member = MemberTable.of(AppFixture.backend()).byCard(card.group(1));
		assertEquals("MR XIAOMING WANG 1990-05-07 US", member.get("salutation") + " " + member.get("first_name") + " " + member.get("last_name")
				+ " " + member.get("birth_date") + " " + member.get("nation_code"));
		// Closing the alert goes back to the member services page, which the wait confirms.
		MemberServicesSteps.closeAlert(controller);
		MemberServicesSteps.waitForPage(controller, PageMemberServices.class);
	}

	@Test
	public void missingFieldsAndAnExistingMemberShowTheirAlerts() throws Exception {
		PageMemberServicesController controller = openForm();
		AppFixture.click(controller, R.id.submit);
		String missing = MemberServicesSteps.alert(controller);
		// The empty form's one alert holds the messages of several missing fields, so each of
		// these three is checked by containment.
		for (int alert : new int[] { R.string.member_services_alert_please_enter_your_saluation,
				R.string.member_services_alert_please_enter_your_last_name, R.string.member_services_alert_please_enter_your_dfp_password }) {
			assertTrue(missing, missing.contains(controller.getString(alert)));
		}
		MemberServicesSteps.closeAlert(controller);

		fill(controller, "CHEN", "TAIMING", 1980, 5, 7);
		AppFixture.click(controller, R.id.submit);
		// The alert says a member with this name and birth date already exists, and the apply form
		// stays on top.
		assertEquals("A member with this name and date of birth already exists.", MemberServicesSteps.alert(controller));
		assertTrue(MemberServicesSteps.top(controller) instanceof PageMemberServicesApplyUser);
	}
}
