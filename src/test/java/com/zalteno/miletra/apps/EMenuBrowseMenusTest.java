/*
 * Robolectric tests of browsing meal menus without logging in. EMenuSteps opens the meal pre-order
 * screen, and the view-menu button opens the search page. A search runs either by departure and
 * arrival airport, which fills a flight-number spinner, or by a typed flight number. The first
 * test follows both paths to the menu page and reads its rows. The second steps through the alert
 * for each missing field and for a flight with no menu, then calls eMenuService directly with an
 * unknown departure to see its failure callback.
 */
package com.zalteno.miletra.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.miletra.cimobile.service.eMenuService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4 of the meal pre-order: browse menus without logging in, by route or by flight number, for a date. */
@RunWith(RobolectricTestRunner.class)
public class EMenuBrowseMenusTest {

	@Test
	public void browseByRouteThenByFlightNumber() throws Exception {
		eMenuMainPage emenu = EMenuSteps.open();
		AppFixture.click(emenu, R.id.emenu_view_menu);
		PageEmenuSearch search = AppFixture.page(emenu, PageEmenuSearch.class);

		// the departures of the date (today), then the arrivals from the departure chosen
		AppFixture.click(emenu, R.id.emenu_btn_departure);
		PageFlightScheduleSelectAirportCode airports = AppFixture.page(emenu, PageFlightScheduleSelectAirportCode.class);
		String list = EMenuSteps.rows(airports.getView(), R.id.select_list);
		// The departure list has Taipei Taoyuan and Tokyo Narita but not Los Angeles.
		assertTrue(list, list.contains("Taipei Taoyuan") && list.contains("Tokyo Narita") && !list.contains("Los Angeles"));
		EMenuSteps.tapRow(airports.getView(), R.id.select_list, "Taipei Taoyuan");
		AppFixture.page(emenu, PageEmenuSearch.class);
		// The chosen airport's name becomes the departure button's text.
		assertEquals("Taipei Taoyuan", AppFixture.text(emenu, R.id.emenu_btn_departure));
		AppFixture.click(emenu, R.id.emenu_btn_arrival);
		airports = AppFixture.page(emenu, PageFlightScheduleSelectAirportCode.class);
		list = EMenuSteps.rows(airports.getView(), R.id.select_list);
		// Arrivals depend on the departure chosen: from Taipei Taoyuan, Los Angeles and Tokyo
		// Narita are offered, and no Taipei airport.
		assertTrue(list, list.contains("Los Angeles") && list.contains("Tokyo Narita") && !list.contains("Taipei"));
		EMenuSteps.tapRow(airports.getView(), R.id.select_list, "Los Angeles");
		AppFixture.page(emenu, PageEmenuSearch.class);

		// the flights of the route fill the spinner; choose the second
		Spinner flights = emenu.findViewById(R.id.emenu_spin_location_fltnum);
		// The spinner is filled only after the route reply, so the test waits for an adapter and
		// for the spinner to show.
		AppFixture.waitFor("the flight numbers", () -> flights.getAdapter() != null && flights.isShown());
		assertEquals(2, flights.getCount());
		// Items are bare flight numbers; position 1 holds "7", which becomes CI7 on the menu page.
		assertEquals("7", flights.getItemAtPosition(1));
		flights.setSelection(1);
		// Moves the main looper 100 ms on, so the selection is handled before the search is
		// tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		AppFixture.click(emenu, R.id.emenu_start_search);
		PageEmenuViewMenu menu = EMenuSteps.menuPage(emenu, 0);
		assertEquals("CI7 TPE - LAX", AppFixture.text(emenu, R.id.menu_info_detail_dep_arr_name));
		String rows = EMenuSteps.rows(menu.getView(), R.id.menu_detail_content_block);
		assertTrue(rows, rows.startsWith("Taipei Taoyuan TPE - Los Angeles LAX Dinner(M0701)"));
		assertTrue(rows, rows.contains("B: | Vegetable lasagne"));

		// by flight number: both cabins; dishes only for pre-order are not shown
		emenu.onBackPressed();
		search = AppFixture.page(emenu, PageEmenuSearch.class);
		AppFixture.click(emenu, R.id.btn_flight);
		((EditText) emenu.findViewById(R.id.emenu_btn_fight_number)).setText("100");
		AppFixture.click(emenu, R.id.emenu_start_search);
		menu = EMenuSteps.menuPage(emenu, 0);
		assertEquals("CI100 TPE - NRT", AppFixture.text(emenu, R.id.menu_info_detail_dep_arr_name));
		rows = EMenuSteps.rows(menu.getView(), R.id.menu_detail_content_block);
		assertTrue(rows, rows.contains("Lobster omelette") && rows.contains("Congee with pork floss"));
		assertFalse(rows, rows.contains("Beef noodle soup"));
	}

	@Test
	public void missingFieldsAndAFlightWithoutMenuGiveTheirAlerts() throws Exception {
		eMenuMainPage emenu = EMenuSteps.open();
		AppFixture.click(emenu, R.id.emenu_view_menu);
		AppFixture.page(emenu, PageEmenuSearch.class);
		// Searching with neither station chosen gives the alert for both.
		AppFixture.click(emenu, R.id.emenu_start_search);
		assertEquals(emenu.getString(R.string.flight_departure_stationsearch_and_arrival_station_empty), AppFixture.alert(emenu));
		AppFixture.alertClick(emenu, R.id.done_button);
		// An arrival is refused until a departure is chosen.
		AppFixture.click(emenu, R.id.emenu_btn_arrival);
		assertEquals(emenu.getString(R.string.flight_departure_station_empty), AppFixture.alert(emenu));
		AppFixture.alertClick(emenu, R.id.done_button);

		AppFixture.click(emenu, R.id.emenu_btn_departure);
		PageFlightScheduleSelectAirportCode airports = AppFixture.page(emenu, PageFlightScheduleSelectAirportCode.class);
		EMenuSteps.tapRow(airports.getView(), R.id.select_list, "Tokyo Narita");
		AppFixture.page(emenu, PageEmenuSearch.class);
		// The flight-number spinner also needs an arrival.
		AppFixture.click(emenu, R.id.emenu_btn_location_fltnum);
		assertEquals(emenu.getString(R.string.flight_arrival_station_empty), AppFixture.alert(emenu));
		AppFixture.alertClick(emenu, R.id.done_button);

		AppFixture.click(emenu, R.id.btn_flight);
		// In flight-number mode, an empty number is refused.
		AppFixture.click(emenu, R.id.emenu_start_search);
		assertEquals(emenu.getString(R.string.flight_search_flight_number_empty), AppFixture.alert(emenu));
		AppFixture.alertClick(emenu, R.id.done_button);
		// a flight without a menu on the date: the reply lists no sector
		((EditText) emenu.findViewById(R.id.emenu_btn_fight_number)).setText("999");
		AppFixture.click(emenu, R.id.emenu_start_search);
		assertEquals(emenu.getString(R.string.emenu_sector_not_menu), AppFixture.alert(emenu));

		// arrivals asked for a departure the service does not know: a reply that is no SOAP still calls back
		String[] failure = new String[1];
		eMenuService.getInstance().getAirportByDep(emenu, "20270101", "XXX", new eMenuService.Listener() {
			@Override
			public void onSucceed(Object aResult) {
				failure[0] = "succeeded";
			}

			@Override
			public void onFailed(int aErrorCode, String aMessage) {
				failure[0] = aMessage;
			}
		});
		AppFixture.waitFor("the arrival reply", () -> failure[0] != null);
		// The reply reaches onFailed, not onSucceed, and carries the connection timeout message.
		assertEquals(emenu.getString(R.string.service_error_connection_timeout), failure[0]);
	}
}
