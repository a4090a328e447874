package com.zalteno.miletra.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: search by flight — departure list, return list, the chosen flights' fares, on to booking them. */
@RunWith(RobolectricTestRunner.class)
public class BookingByFlightTest {

	@Test
	public void flightsOfTheRouteAndDateThenTheirFaresThenTheBooking() throws Exception {
		int out = BookingSteps.dayOn(7, "246"), back = out + 7;
		PageBookingController flow = BookingSteps.search(BookingSteps.searchForm(PageBookingPortal.SEARCH_BY_FLIGHT, out, back));
		ListView departures = BookingSteps.shown(flow, "the departure flights", R.id.list);
		assertEquals("CI100 CI106", BookingSteps.flights(departures));
		BookingSteps.tapFlight(departures, 1);
		BookingSteps.next(flow);

		AppFixture.waitFor("the return flights", () -> BookingSteps.shown(flow, "list", R.id.list) != departures);
		ListView returns = BookingSteps.shown(flow, "the return flights", R.id.list);
		assertEquals("CI101 CI107", BookingSteps.flights(returns));
		BookingSteps.next(flow);

		// the fares of the chosen flights only (the cheaper B fare is for CI104 and CI107)
		ViewGroup fares = BookingSteps.shown(flow, "the departure fares", R.id.return_list);
		assertEquals("TWD 11,000", BookingSteps.fares(fares));
		assertEquals("TWD 12,000", BookingSteps.fares(BookingSteps.shown(flow, "the fares", R.id.list)));
		BookingSteps.next(flow);

		// held: the passenger page shows the chosen flights and the sum 12000 + 11000 + tax and Q 1500 + 1300
		AppFixture.waitFor("the passenger card", () -> BookingSteps.cards(flow).size() == 1);
		TextView info = BookingSteps.shown(flow, "the passenger page", R.id.flight_info);
		assertTrue(info.getText().toString(), info.getText().toString().endsWith("(TWD): 25800.0"));

		// the order summary (PageBookingInstanceViewer) from the header
		AppFixture.press(info);
		BookingSteps.shown(flow, "the order summary", R.id.order_info);
		assertTrue(AppFixture.shows(flow, "CI106"));
		assertTrue(AppFixture.shows(flow, "14:30 - 18:40"));
		assertTrue(AppFixture.shows(flow, "CI101"));
	}

	@Test
	public void aRouteWithoutFlightsThatDayAnswersTheServiceError() throws Exception {
		PageBookingPortalController portal = BookingSteps.openPortal();
		BookingSteps.pickStation(portal, R.id.departure, "HND");
		BookingSteps.pickStation(portal, R.id.arrival, "KHH");
		AppFixture.click(portal, R.id.one_way);
		int day = BookingSteps.dayOn(3, "1357");
		BookingSteps.pickDates(portal, day);
		BookingSteps.next(portal);
		assertEquals("No flights were found for this route and date.", AppFixture.alert(portal));
	}
}
