package com.zalteno.miletra.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the booking notes and a fare's price info, rules (of the trip searched) and taxes (the order summary: BookingByFlightTest). */
@RunWith(RobolectricTestRunner.class)
public class BookingFareInfoTest {

	@Test
	public void notesPriceInfoRulesAndTaxes() throws Exception {
		int out = BookingSteps.dayOn(7, "246"), back = out + 7;
		PageBookingPortalController portal = BookingSteps.searchForm(PageBookingPortal.SEARCH_BY_FLIGHT, out, back);

		PageBookingController flow = BookingSteps.search(portal);
		android.widget.ListView departures = BookingSteps.shown(flow, "the departure flights", R.id.list);
		BookingSteps.next(flow);
		AppFixture.waitFor("the return flights", () -> BookingSteps.shown(flow, "list", R.id.list) != departures);
		BookingSteps.next(flow);
		ViewGroup fares = BookingSteps.shown(flow, "the departure fares", R.id.return_list);

		// the price info of the chosen departure fare (CI100, Y fare 12000, taxes 1500 of which YQ 800, YR 300)
		AppFixture.click(flow, R.id.price_info);
		TextView total = BookingSteps.shown(flow, "the price info", R.id.total_price);
		assertEquals("TWD 12,000", total.getText().toString());
		assertTrue(AppFixture.text(flow, R.id.yq).contains("800"));
		assertTrue(AppFixture.text(flow, R.id.yr).contains("300"));
		assertTrue(AppFixture.text(flow, R.id.tax).contains("1,500"));
		TableLayout rules = BookingSteps.shown(flow, "the fare rules", R.id.rule_info);
		assertTrue(rules.getChildCount() > 10);
		// the rules of the trip searched: its dates, a round trip
		assertTrue(AppFixture.shows(rules, "Departure dates:" + BookingSteps.date(out) + "/" + BookingSteps.date(back)));
		assertEquals("RT", AppFixture.page(flow, PageBookingPriceInfo.class)._fare_info_data.getRule(0).getTrip());
		AppFixture.click(flow, R.id.tax_info);
		ViewGroup taxes = BookingSteps.shown(flow, "the taxes", R.id.taxes_info);
		assertTrue(AppFixture.shows(flow, "Fuel surcharge"));
		assertTrue(AppFixture.shows(flow, "Airport tax"));

		// the portal's booking notes
		AppFixture.click(portal, R.id.note);
		TextView note = BookingSteps.shown(portal, "the booking notes", R.id.note);
		assertTrue(note.getText().toString().startsWith("Booking notes"));
	}
}
