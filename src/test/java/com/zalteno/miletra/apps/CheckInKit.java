package com.zalteno.miletra.apps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.zalteno.dialog.AlertDialogFragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helpers of the online check-in jobs: a fresh back-end replacement for each test (its check-ins and
 * seats are kept in memory), opening check-in from Home, the login activity, pages, alerts and list rows.
 */
class CheckInKit {

	static BackendServer _backend;

	/** Behind the licence, with a back-end replacement of its own (fresh seats), as in a process just started. */
	static void setUp() throws IOException {
		AppFixture.behindLicence();
		_backend = new BackendServer(new File("stubs/data")).start(0);
		System.setProperty("cimobile.server", _backend.baseUrl());
		// a fresh process: no login held, terms not agreed to
		eCheckInStatus.getInstance().clear();
		eCheckInCheckInPage.isAgreeAgreement(false);
	}

	static void tearDown() {
		_backend.stop();
	}

	/** Home, then its "check-in" button: the check-in activity, built and shown. */
	static ActivityController<eCheckInMainPage> openFromHome() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		AppFixture.pressLabel(home, R.string.home_echeckin);
		return AppFixture.started(home, eCheckInMainPage.class);
	}

	/** Taps a menu button while logged out: the login activity it opens (the menu paused behind it). */
	static eCheckInLoginPage openLogin(ActivityController<eCheckInMainPage> aMain, int aButton) {
		AppFixture.click(aMain.get(), aButton);
		eCheckInLoginPage login = AppFixture.started(aMain.get(), eCheckInLoginPage.class).get();
		aMain.pause();
		return login;
	}

	/** Fills the PNR form and taps "done": the order page shown. */
	static eCheckInOrderInfoPage loginByPnr(eCheckInLoginPage aLogin, String aPnr, String aLastName, String aFirstName) {
		type(aLogin, R.id.pnr_field, aPnr);
		type(aLogin, R.id.pnr_last_name_field, aLastName);
		type(aLogin, R.id.pnr_first_name_field, aFirstName);
		titlebarRight(aLogin);
		return AppFixture.page(aLogin, eCheckInOrderInfoPage.class);
	}

	/** "done" on the order page (assign flight): the login activity ends and the menu gets its result and resumes. */
	static void confirmOrder(ActivityController<eCheckInMainPage> aMain, eCheckInLoginPage aLogin) {
		titlebarRight(aLogin);
		AppFixture.waitFor("the login to finish", aLogin::isFinishing);
		shadowOf(aMain.get()).receiveResult(aLogin.getIntent(), shadowOf(aLogin).getResultCode(), shadowOf(aLogin).getResultIntent());
		aMain.resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A menu button, logged in by PNR on the way, the menu resumed after it. */
	static void openLoggedIn(ActivityController<eCheckInMainPage> aMain, int aButton, String aPnr, String aLastName, String aFirstName) {
		eCheckInLoginPage login = openLogin(aMain, aButton);
		loginByPnr(login, aPnr, aLastName, aFirstName);
		confirmOrder(aMain, login);
	}

	static void type(Activity aActivity, int aId, String aText) {
		((EditText) aActivity.findViewById(aId)).setText(aText);
	}

	/** Taps the title bar's right item (done, logout) of the page on top. */
	static void titlebarRight(Activity aActivity) {
		AppFixture.click(aActivity, R.id.navigation_titlebar_right_button);
	}

	/** The alert on top (AppDialogManager's AlertDialogFragment), waited for. */
	@SuppressWarnings("deprecation")
	static AlertDialogFragment alertFragment(Activity aActivity) {
		AlertDialogFragment[] found = new AlertDialogFragment[1];
		AppFixture.waitFor("an alert", () -> {
			found[0] = null;
			for (Fragment fragment : aActivity.getFragmentManager().getFragments()) {
				if (fragment instanceof AlertDialogFragment && fragment.getView() != null && !fragment.isRemoving()) {
					found[0] = (AlertDialogFragment) fragment;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The message of the alert on top. */
	static String alert(Activity aActivity) {
		return ((TextView) alertFragment(aActivity).getView().findViewById(R.id.message_label)).getText().toString();
	}

	/** Taps a button (R.id.done_button or R.id.cancel_button) of the alert on top; returns its message. */
	static String alertClick(Activity aActivity, int aButtonId) {
		AlertDialogFragment alert = alertFragment(aActivity);
		String message = ((TextView) alert.getView().findViewById(R.id.message_label)).getText().toString();
		AppFixture.press(alert.getView().findViewById(aButtonId));
		return message;
	}

	/**
	 * Checks passengers of a booking in straight at the back-end (as another device would), before the app logs in:
	 * M01 login, M04, M05 with these names.
	 */
	static void checkedInBefore(String aPnr, String aLastName, String aFirstName, String aPaxNames) throws IOException {
		String login = soap("M01_LoginByPnr", "<tem:strPnrId>" + aPnr + "</tem:strPnrId><tem:strLastName>" + aLastName
				+ "</tem:strLastName><tem:strFirstName>" + aFirstName + "</tem:strFirstName>");
		Matcher session = Pattern.compile("<SessionId>(.*?)</SessionId>").matcher(login);
		assertTrue(login, session.find());
		String id = "<tem:strSessionId>" + session.group(1) + "</tem:strSessionId>";
		soap("M04_AssignFlight", id);
		String reply = soap("M05_CheckIn", id + "<tem:strPaxName>" + aPaxNames + "</tem:strPaxName><tem:strPaxGender></tem:strPaxGender>"
				+ "<tem:strSeatingPref>A</tem:strSeatingPref><tem:strReturnCheckIn>N</tem:strReturnCheckIn>");
		assertTrue(reply, !reply.contains("ErrorCode"));
	}

	static String soap(String aOp, String aParams) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(_backend.baseUrl()
				+ "/MobileCheckIn/mobilecheckinservice.asmx?op=" + aOp).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
					+ "<soapenv:Header/><soapenv:Body><tem:" + aOp + ">" + aParams + "</tem:" + aOp + "></soapenv:Body></soapenv:Envelope>")
					.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
