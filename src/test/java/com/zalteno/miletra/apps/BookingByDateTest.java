package com.zalteno.miletra.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: search by date — the price grid around the dates, a cell chosen, then its fares. */
@RunWith(RobolectricTestRunner.class)
public class BookingByDateTest {

	@Test
	public void priceGridThenTheChosenCellsFares() throws Exception {
		int out = 10, back = 17;
		PageBookingController flow = BookingSteps.search(BookingSteps.searchForm(PageBookingPortal.SEARCH_BY_DATE, out, back));
		ViewGroup grid = BookingSteps.shown(flow, "the price grid", R.id.content_view);
		assertEquals(7, grid.getChildCount());
		assertEquals(7, ((ViewGroup) grid.getChildAt(0)).getChildCount());
		// the cheapest: the B fares of CI104 (Mon, Wed, Fri) out and CI107 back, 9000 + 1500 + 8500 + 1300
		assertTrue(AppFixture.text(flow, R.id.low_price_button).endsWith("20,300"));
		// a cell where the outbound day is a CI104 day: row = return date, column = departure date
		int column = BookingSteps.dayOn(out - 3, "135") - (out - 3), row = 6;
		Button cell = (Button) ((ViewGroup) grid.getChildAt(row)).getChildAt(column);
		assertEquals("20,300", cell.getText().toString());
		AppFixture.press(cell);
		BookingSteps.next(flow);

		ViewGroup dep_fares = BookingSteps.shown(flow, "the fares of that cell", R.id.return_list);
		assertEquals("TWD 11,000, TWD 8,500", BookingSteps.fares(dep_fares));
		TextView info = BookingSteps.shown(flow, "flight info", R.id.flight_info);
		assertTrue(info.getText().toString(), info.getText().toString().contains(BookingSteps.date(out - 3 + column).substring(5)));
	}
}
