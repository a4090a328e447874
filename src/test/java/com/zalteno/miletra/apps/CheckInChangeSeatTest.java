/*
 * Robolectric test of changing a seat. A passenger checked in at the back-end beforehand logs in
 * through the change-seat button, picks the flight, and then uses the seat map. There the test is
 * refused with no seat chosen and on a taken seat, then takes a free one. It opens the seat legend
 * page and returns before confirming, then reads the result page. Map cells are found by the
 * SeatItem each cell holds as its tag, through the seat helper.
 */
package com.zalteno.miletra.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Change seat on the seat map; the result shows the new seat; the legend page opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppFixture.PostRecordingWebView.class)
public class CheckInChangeSeatTest {

	@Before
	public void setUp() throws Exception {
		CheckInKit.setUp();
	}

	@After
	public void tearDown() {
		CheckInKit.tearDown();
	}

	@Test
	public void pickAFreeSeatOnTheMap() throws Exception {
		CheckInKit.checkedInBefore("ABC123", "WANG", "DAVID", "WANG/DAVID MR");
		ActivityController<eCheckInMainPage> controller = CheckInKit.openFromHome();
		eCheckInMainPage main = controller.get();
		CheckInKit.openLoggedIn(controller, R.id.change_seat_button, "ABC123", "WANG", "DAVID");

		AppFixture.page(main, eCheckInChangeSeatSelectFlightPage.class);
		// The leading " | " is stripped, so only flight and date are compared.
		assertEquals("CI100 | 2026/12/20", AppFixture.texts(((ViewGroup) main.findViewById(R.id.selection_group)).getChildAt(0)).replaceFirst("^ \\| ", ""));
		CheckInKit.titlebarRight(main);

		eCheckInChangeSeatPage page = AppFixture.page(main, eCheckInChangeSeatPage.class);
		// The row carries the seat that the earlier back-end check-in gave, 31C.
		assertEquals("WANG/DAVID MR | 1 | 31C", AppFixture.texts(((ViewGroup) main.findViewById(R.id.pax_info_view)).getChildAt(0)));
		// nothing chosen yet; a taken seat is refused
		CheckInKit.titlebarRight(main);
		// Done with no seat picked only raises an alert; dismissing it leaves the map open.
		assertEquals(main.getString(R.string.echeckin_please_select_new_seat), CheckInKit.alertClick(main, R.id.done_button));
		AppFixture.press(seat(main, "31B"));
		// 31B is taken, so pressing it is refused with an alert and the choice does not move.
		assertEquals(main.getString(R.string.page_check_in_change_seat_not_free_seat), CheckInKit.alertClick(main, R.id.done_button));
		AppFixture.press(seat(main, "33F"));
		// 33F is free; the alert names the chosen seat.
		assertEquals("You chose seat 33F", CheckInKit.alertClick(main, R.id.done_button));

		AppFixture.click(main, R.id.info_button);
		AppFixture.page(main, eCheckInChangeSeatInfoPage.class);
		// Back from the legend page returns to the seat map, with 33F still chosen.
		main.onBackPressed();
		AppFixture.page(main, eCheckInChangeSeatPage.class);

		CheckInKit.titlebarRight(main);
		eCheckInCheckInResultPage result = AppFixture.page(main, eCheckInCheckInResultPage.class);
		List<String> rows = AppFixture.rows(result);
		// One heading row plus one passenger row; rows.toString() is the failure message, so a
		// mismatch prints every row.
		assertEquals(rows.toString(), 2, rows.size());
		assertEquals("WANG/DAVID MR | 33F", rows.get(1));
		assertEquals(main.getString(R.string.page_check_in_change_seat_result_again), AppFixture.text(main, R.id.change_button));
	}

	/** The seat map's cell of this seat. */
	static View seat(eCheckInMainPage aMain, String aSeat) {
		// Only direct children of the map are searched, and each must carry an
		// eCheckInChangeSeatPage.SeatItem tag, or the cast or the field read throws.
		ViewGroup map = aMain.findViewById(R.id.seat_map_view);
		for (int i = 0; i < map.getChildCount(); i++) {
			View cell = map.getChildAt(i);
			if (aSeat.equals(((eCheckInChangeSeatPage.SeatItem) cell.getTag()).seatNumber)) {
				return cell;
			}
		}
		// fail throws AssertionError, so the return after it is never reached; Java still needs a
		// return statement there.
		fail("no seat " + aSeat);
		return null;
	}
}
