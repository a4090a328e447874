/*
 * Books a round trip by fixed date: the fares come first, the cheaper one is chosen each way, then
 * only the flights those fares allow are listed, and the passenger page shows their total.
 */
package com.zalteno.miletra.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: search by fixed date — the fares first, then only the flights the chosen fares allow. */
@RunWith(RobolectricTestRunner.class)
public class BookingByFixedDateTest {

	@Test
	public void faresFirstThenTheFlightsEachFareAllows() throws Exception {
		// CI104 (the only flight of the cheaper B fare) flies on Monday, Wednesday and Friday
		int out = BookingSteps.dayOn(7, "135"), back = out + 7;
		PageBookingController flow = BookingSteps.search(BookingSteps.searchForm(PageBookingPortal.SEARCH_BY_FIXED_DATE, out, back));
		ViewGroup dep_fares = BookingSteps.shown(flow, "the departure fares", R.id.list);
		ViewGroup ret_fares = BookingSteps.shown(flow, "the return fares", R.id.return_list);
		assertEquals("TWD 12,000, TWD 9,000", BookingSteps.fares(dep_fares));
		assertEquals("TWD 11,000, TWD 8,500", BookingSteps.fares(ret_fares));
		// Position 1 is the second fare listed, the cheaper one: TWD 9,000 out and TWD 8,500 back.
		BookingSteps.tapFare(dep_fares, 1);
		BookingSteps.tapFare(ret_fares, 1);
		BookingSteps.next(flow);

		ListView departures = BookingSteps.shown(flow, "the departure flights", R.id.list);
		assertEquals("CI104", BookingSteps.flights(departures));
		BookingSteps.next(flow);
		// The return flights are shown under the same list id, so the wait lasts until a different
		// list view is found; without it the departures would be read again.
		AppFixture.waitFor("the return flights", () -> BookingSteps.shown(flow, "list", R.id.list) != departures);
		assertEquals("CI107", BookingSteps.flights(BookingSteps.shown(flow, "the return flights", R.id.list)));
		BookingSteps.next(flow);

		AppFixture.waitFor("the passenger card", () -> BookingSteps.cards(flow).size() == 1);
		TextView info = BookingSteps.shown(flow, "the passenger page", R.id.flight_info);
		// The total is 9000 + 1500 out plus 8500 + 1300 back, which gives 20300.
		assertTrue(info.getText().toString(), info.getText().toString().endsWith("(TWD): 20300.0"));
	}
}
