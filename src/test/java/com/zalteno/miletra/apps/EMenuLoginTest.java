/*
 * Drives the eMenu login through the activity's own views under Robolectric, using the
 * eMenuService singleton's pnrInfo as the login state. That state is null after a refused booking,
 * filled after a good one and null again after logging out. The refused attempt runs first, and
 * the second attempt retypes the fields on the page that is still shown.
 */
package com.zalteno.miletra.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.miletra.cimobile.service.eMenuService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1 of the meal pre-order: log in with booking number and names, see the booking's flights, log out. */
@RunWith(RobolectricTestRunner.class)
public class EMenuLoginTest {

	@Test
	public void logInShowsTheBookingsFlightsAWrongBookingItsMessageAndLogOutClears() throws Exception {
		eMenuMainPage emenu = EMenuSteps.open();
		EMenuSteps.logIn(emenu, R.id.reservation_meal, "Z4TQ8K", "NOBODY", "WANG");
		assertEquals("No booking Z4TQ8K with this passenger name was found.", AppFixture.alert(emenu));
		AppFixture.alertClick(emenu, R.id.done_button);
		// open() cleared pnrInfo beforehand, so a null here shows the refused attempt stored
		// nothing.
		assertNull(eMenuService.getInstance().pnrInfo);

		// typed in lower case with spaces: the page trims and upper-cases
		EMenuSteps.type(emenu, " z4tq8k ", "mary ", " wang");
		// The title bar's right button submits the form, as logIn does after typing.
		AppFixture.click(emenu, R.id.navigation_titlebar_right_button);
		PageEmenuSelectFlight flights = AppFixture.page(emenu, PageEmenuSelectFlight.class);
		// rows joins each row's texts with " | ", puts each row on its own line and appends "
		// (disabled)" to rows the adapter reports as not enabled.
		String rows = EMenuSteps.rows(flights.getView(), R.id.meals_item_List);
		assertTrue(rows, rows.contains("CI100"));
		assertTrue(rows, rows.contains("CI101"));
		// the flight leaving within 24 hours can no longer be ordered
		assertTrue(rows, rows.matches("(?s).*CI5 \\| .* \\| TPELAX .*\\(disabled\\).*"));
		assertEquals(View.GONE, flights.getView().findViewById(R.id.meals_all_disabled).getVisibility());
		// The name is stored surname first with a slash and in upper case, although "mary " and "
		// wang" were typed.
		assertEquals("WANG/MARY", eMenuService.getInstance().pnrInfo.paxInfos.get(0).paxName);

		// Going back from the flight list returns to the main page, where the right title button
		// now reads "log out" while a booking is held.
		emenu.onBackPressed();
		AppFixture.page(emenu, PageEmenuMain.class);
		assertEquals(emenu.getString(R.string.command_log_out), ((TextView) emenu.findViewById(R.id.navigation_titlebar_right_button).findViewById(R.id.text)).getText().toString());
		AppFixture.click(emenu, R.id.navigation_titlebar_right_button);
		assertNull(eMenuService.getInstance().pnrInfo);
		assertEquals(View.GONE, emenu.findViewById(R.id.navigation_titlebar_right_button).getVisibility());
	}
}
