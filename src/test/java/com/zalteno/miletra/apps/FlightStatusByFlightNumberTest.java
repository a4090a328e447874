/*
 * Exercises the flight-number search of FlightStatusMainPage. Each search types a number, presses
 * the right title button, and reads either an alert or the rows of FlightStatusDetailPage. The
 * first test checks the time cells of a delayed leg and that a reload puts a new EmsNode into
 * _list_data. The second covers a blank number, an unknown number, a cancelled flight and the AE
 * carrier. strip removes the time cells' labels so rows compare as bare values.
 */
package com.zalteno.miletra.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.zalteno.eform.base.EmsNode;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Flight status searched by carrier and flight number, the detail page and its reload. */
@RunWith(RobolectricTestRunner.class)
public class FlightStatusByFlightNumberTest {

	@Test
	public void flightNumberSearchShowsTheDetailAndReloads() throws Exception {
		AppFixture.behindLicence();
		ActivityController<FlightStatusMainPage> controller = FlightStatusKit.openFromHome();
		FlightStatusMainPage main = controller.get();
		AppFixture.click(main, R.id.search_function_fltno_button);
		// Button 1 is the date two days back (FlightStatusByRouteTest checks that button i shows
		// today plus i-2), which is why the expected date is day(-2).
		AppFixture.click(main, R.id.flight_time_timeline_1_s);
		// The number is typed with a leading zero, yet the reloaded data reports FltNumber "102".
		FlightStatusKit.typeFlightNumber(main, "0102");
		FlightStatusKit.titlebarRight(main);

		FlightStatusDetailPage detail = AppFixture.page(main, FlightStatusDetailPage.class);
		List<String> rows = AppFixture.rows(detail);
		assertEquals(rows.toString(), 4, rows.size());
		String day = FlightStatusKit.day(-2, "yyyy-MM-dd");
		// scheduled 14:30, delayed 45 minutes and departed two days ago: the actual time replaces the estimate
		assertEquals("CI102 | Status (Delayed) | Departure | Taipei Taoyuan Terminal 1 | 14:30 | " + day + " | - - : - - | 15:15 | " + day
				+ " | Arrival | Tokyo Narita Terminal 2 | 18:40 | " + day + " | - - : - - | 19:25 | " + day, strip(rows.get(3)));

		// The node is kept to compare identity: the reload must put a different object into
		// _list_data, whatever it holds.
		EmsNode shown = detail._list_data;
		FlightStatusKit.titlebarRight(main);
		AppFixture.waitFor("the reload", () -> detail._list_data != shown);
		assertNotSame(shown, detail._list_data);
		assertEquals("102", detail._list_data.getFirstChild().getAttribute("FltNumber"));
	}

	/** A cancelled leg shows its status in red; an unknown flight gives the service's error; a blank number searches nothing; AE flights are found too. */
	@Test
	public void cancelledUnknownAndBlankFlights() throws Exception {
		AppFixture.behindLicence();
		ActivityController<FlightStatusMainPage> controller = FlightStatusKit.openFromHome();
		FlightStatusMainPage main = controller.get();
		AppFixture.click(main, R.id.search_function_fltno_button);

		// Two spaces count as blank: no AlertDialog fragment is added, so no search was sent.
		FlightStatusKit.typeFlightNumber(main, "  ");
		FlightStatusKit.titlebarRight(main);
		assertNull(main.getFragmentManager().findFragmentByTag("AlertDialog"));

		FlightStatusKit.typeFlightNumber(main, "9999");
		FlightStatusKit.titlebarRight(main);
		// The service's message shows the carrier and the number with a space between them.
		assertEquals("Flight CI 9999 is not in the schedule", AppFixture.alert(main));
		AppFixture.alertClick(main, R.id.done_button);

		FlightStatusKit.typeFlightNumber(main, "104");
		FlightStatusKit.titlebarRight(main);
		FlightStatusDetailPage detail = AppFixture.page(main, FlightStatusDetailPage.class);
		TextView status = FlightStatusKit.row(detail, 3).findViewById(R.id.flight_status_label);
		assertEquals("Status (Cancelled)", status.getText().toString());
		assertEquals(Color.RED, status.getCurrentTextColor());

		// the other carrier: AE 1230 flies on Mondays, Wednesdays and Fridays
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// Finds the first day button on a Monday, Wednesday or Friday; "u" is the ISO weekday, 1
		// for Monday through 7 for Sunday. Button i is today plus i-2 days, so if today is Sunday,
		// i=0 is Friday and matches at once.
		int day = 0;
		while (!"135".contains(FlightStatusKit.day(day - 2, "u"))) {
			day++;
		}
		AppFixture.click(main, R.id.aircd_ae_button);
		AppFixture.click(main, FlightStatusByRouteTest.DAY_BUTTONS[day]);
		FlightStatusKit.typeFlightNumber(main, "1230");
		FlightStatusKit.titlebarRight(main);
		// The condition reopens the page and rereads its rows on each poll, until the AE leg is
		// shown.
		AppFixture.waitFor("the AE detail", () -> AppFixture.rows(AppFixture.page(main, FlightStatusDetailPage.class)).get(3).startsWith("AE1230 | Status (Delayed)"));
	}

	/** Row text without the title labels of the time cells. */
	static String strip(String aRow) {
		// Removes each label word together with the rest of its cell and the "| " after it, so
		// "Scheduled | 14:30 | " becomes "14:30 | ".
		return aRow.replaceAll("(Scheduled|Estimated|Actual)[^|]*\\| ", "");
	}
}
