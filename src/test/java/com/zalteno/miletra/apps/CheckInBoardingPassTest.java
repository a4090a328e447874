/*
 * Checks the mobile boarding pass in check-in: a passenger checked in earlier is logged in from
 * Home, the download prompt is confirmed, and the PDF viewer must start on a file under the app
 * data root. The saved row in the boarding table must point at that file with its date, and a JSON
 * file must sit beside the PDF. The pass button is then pressed again while logged in, giving the
 * same file with no prompt, and after logging out, giving an offline prompt and again the same
 * file. CheckInKit.setUp and tearDown wrap each test.
 */
package com.zalteno.miletra.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;

import com.zalteno.app.AppStorage;
import com.zalteno.database.MemberBoardingTable;

import cx.hell.android.pdfview.OpenFileActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The mobile boarding pass, fetched, saved with its row and opened; offline the saved one opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppFixture.PostRecordingWebView.class)
public class CheckInBoardingPassTest {

	@Before
	public void setUp() throws Exception {
		CheckInKit.setUp();
	}

	@After
	public void tearDown() {
		CheckInKit.tearDown();
	}

	@Test
	public void boardingPassIsSavedAndOpensOffline() throws Exception {
		// The last argument is the passenger name that the download prompt quotes.
		CheckInKit.checkedInBefore("ABC123", "WANG", "DAVID", "WANG/DAVID MR");
		ActivityController<eCheckInMainPage> controller = CheckInKit.openFromHome();
		eCheckInMainPage main = controller.get();
		CheckInKit.openLoggedIn(controller, R.id.mobile_booking_button, "ABC123", "WANG", "DAVID");

		// alertClick returns the alert's text and presses done, which confirms the download.
		assertEquals("Download the mobile boarding pass for WANG/DAVID MR?", CheckInKit.alertClick(main, R.id.done_button));
		File pdf = openedPdf(main);
		// ISO-8859-1 maps each byte to one char, so the PDF header and the seat line can be
		// checked as text.
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF-1.4"));
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").contains("WANG/DAVID MR  SEAT 31C"));
		ContentValues row = load();
		// boarding_file is stored relative to the data root: a folder named by the boarding date,
		// then the PDF's file name.
		assertEquals("/boarding/20261220/" + pdf.getName(), row.getAsString("boarding_file"));
		assertEquals("2026/12/20", row.getAsString("boarding_date"));
		assertTrue(new File(pdf.getPath().replace(".pdf", ".json")).isFile());

		// the saved pass is still current: it opens without a new download
		AppFixture.click(main, R.id.mobile_booking_button);
		assertEquals(pdf, openedPdf(main));

		// logged out, the saved pass is offered offline
		CheckInKit.titlebarRight(main);
		assertEquals(main.getString(R.string.page_mobile_checkin_welcome), AppFixture.text(main, R.id.welcome_label));
		AppFixture.click(main, R.id.mobile_booking_button);
		assertEquals(main.getString(R.string.view_offline_mobile_boarding_pass), CheckInKit.alertClick(main, R.id.done_button));
		assertEquals(pdf, openedPdf(main));
	}

	/** The file of the PDF viewer started next. */
	static File openedPdf(eCheckInMainPage aMain) {
		Intent[] viewer = new Intent[1];
		// The one-element array lets the lambda keep the intent it polls for;
		// getNextStartedActivity consumes each started intent, so each openedPdf call takes the
		// next viewer start.
		AppFixture.waitFor("the PDF viewer", () -> (viewer[0] = shadowOf(aMain).getNextStartedActivity()) != null);
		assertEquals(OpenFileActivity.class.getName(), viewer[0].getComponent().getClassName());
		assertEquals("application/pdf", viewer[0].getType());
		File file = new File(viewer[0].getData().getPath());
		assertTrue(file.getPath(), file.isFile());
		assertTrue(file.getPath().startsWith(AppStorage.getAppDataRootPath(RuntimeEnvironment.getApplication()).getPath()));
		return file;
	}

	/**
	 * Opens the boarding table, loads its row and closes the table before returning the values.
	 */
	static ContentValues load() {
		MemberBoardingTable table = new MemberBoardingTable(RuntimeEnvironment.getApplication());
		ContentValues row = table.load();
		table.close();
		return row;
	}
}
