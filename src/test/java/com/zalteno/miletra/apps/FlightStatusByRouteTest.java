/*
 * Exercises the route search of FlightStatusMainPage from Home. It picks departure and arrival
 * stations, a day button and a departure or arrival mode, then reads the result list or the detail
 * page. DAY_BUTTONS, which FlightStatusByFlightNumberTest also uses, maps index i to the date i-2
 * days from today. Two tests cover the station download itself. One holds the request on a local
 * socket that never answers so it can be cancelled, and it resets through AppFixture.backend() in
 * finally after pointing cimobile.server at that socket. The other removes the active network.
 */
package com.zalteno.miletra.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalteno.dialog.LoadingProgressFragement;
import com.zalteno.eform.base.EmsNode;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Flight status searched by route, from Home, with the back-end replacement answering. */
@RunWith(RobolectricTestRunner.class)
public class FlightStatusByRouteTest {

	@Test
	public void routeSearchListsOneRowPerFlightNumber() throws Exception {
		AppFixture.behindLicence();
		ActivityController<FlightStatusMainPage> controller = FlightStatusKit.openFromHome();
		FlightStatusMainPage main = controller.get();

		// Picking the arrival first is refused until a departure station is chosen.
		AppFixture.click(main, R.id.select_arrival_button);
		assertEquals(main.getString(R.string.flight_departure_station_empty), AppFixture.alert(main));
		AppFixture.alertClick(main, R.id.done_button);

		FlightStatusKit.pickStation(controller, R.id.select_departure_button, "TPE");
		FlightStatusKit.pickStation(controller, R.id.select_arrival_button, "NRT");
		assertEquals("Taipei Taoyuan TPE", AppFixture.text(main, R.id.select_departure_button));
		assertEquals("Tokyo Narita NRT", AppFixture.text(main, R.id.select_arrival_button));
		// The ten buttons run from two days back to seven days ahead, in "MM/dd" format.
		for (int i = 0; i < 10; i++) {
			assertEquals(FlightStatusKit.day(i - 2, "MM/dd"), AppFixture.text(main, DAY_BUTTONS[i]));
		}
		// Index 2, today, is highlighted at first; clicking DAY_BUTTONS[3] moves the highlight to
		// tomorrow, the date that row 0 of the result must show.
		assertEquals(Color.YELLOW, ((TextView) main.findViewById(DAY_BUTTONS[2])).getCurrentTextColor());
		AppFixture.click(main, R.id.flight_time_timeline_4_s);
		assertEquals(Color.YELLOW, ((TextView) main.findViewById(DAY_BUTTONS[3])).getCurrentTextColor());
		FlightStatusKit.titlebarRight(main);

		FlightStatusSearchResultPage page = AppFixture.page(main, FlightStatusSearchResultPage.class);
		List<String> rows = AppFixture.rows(page);
		// Row 0 is the date header, followed by one row for each of CI 100, 102 and 104.
		assertEquals(rows.toString(), 4, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains(FlightStatusKit.day(1, "MM/dd")));
		// The carrier and the number sit in separate cells, hence "CI | 100".
		assertTrue(rows.get(1), rows.get(1).matches("CI \\| 100 .*TPE.*08:00.*NRT.*12:00.*"));
		assertTrue(rows.get(2), rows.get(2).matches("CI \\| 102 .*Delayed.*TPE.*14:30.*"));
		assertTrue(rows.get(3), rows.get(3).matches("CI \\| 104 .*Cancelled.*"));

		// Index 2 of the list is the CI 102 row.
		AppFixture.pressRow(page.getView().findViewById(R.id.list_view), 2);
		FlightStatusDetailPage detail = AppFixture.page(main, FlightStatusDetailPage.class);
		assertTrue(AppFixture.rows(detail).get(3), AppFixture.rows(detail).get(3).startsWith("CI102 | Status (Delayed)"));

		// reload repeats the route search with the shown flight's carrier and number: the same flight comes back
		EmsNode shown = detail._list_data;
		FlightStatusKit.titlebarRight(main);
		AppFixture.waitFor("the reload", () -> detail._list_data != shown);
		assertTrue(AppFixture.rows(detail).get(3), AppFixture.rows(detail).get(3).startsWith("CI102 | Status (Delayed)"));
	}

	/** By arrival date: a date with no flight gives the server's message; one flight opens its detail with a row per leg. */
	@Test
	public void arrivalDateModeFindsTheFlightArrivingThatDay() throws Exception {
		AppFixture.behindLicence();
		ActivityController<FlightStatusMainPage> controller = FlightStatusKit.openFromHome();
		FlightStatusMainPage main = controller.get();
		FlightStatusKit.pickStation(controller, R.id.select_departure_button, "TPE");
		FlightStatusKit.pickStation(controller, R.id.select_arrival_button, "JFK");
		AppFixture.click(main, R.id.search_by_arr_button);
		// CI 12 leaves TPE on Tuesdays, Fridays and Sundays and reaches JFK the next day
		int none = -1;
		int some = -1;
		for (int i = 0; i < 10; i++) {
			boolean flies = "257".contains(FlightStatusKit.day(i - 3, "u"));
			none = !flies && none < 0 ? i : none;
			some = flies && some < 0 ? i : some;
		}
		AppFixture.click(main, DAY_BUTTONS[none]);
		FlightStatusKit.titlebarRight(main);
		assertEquals("No flight found", AppFixture.alert(main));
		AppFixture.alertClick(main, R.id.done_button);

		AppFixture.click(main, DAY_BUTTONS[some]);
		FlightStatusKit.titlebarRight(main);
		FlightStatusDetailPage detail = AppFixture.page(main, FlightStatusDetailPage.class);
		List<String> rows = AppFixture.rows(detail);
		// Three header rows are followed by one row for each leg. CI12 leaves at 23:40 the day
		// before the arrival date and lands at 03:55 on it.
		assertEquals(rows.toString(), 5, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains(FlightStatusKit.day(some - 2, "MM/dd")));
		assertTrue(rows.get(3), rows.get(3).startsWith("CI12") && rows.get(3).contains("23:40 | " + FlightStatusKit.day(some - 3, "yyyy-MM-dd")));
		assertTrue(rows.get(4), rows.get(4).startsWith("CI12") && rows.get(4).contains("03:55 | " + FlightStatusKit.day(some - 2, "yyyy-MM-dd")));
	}

	/** Cancelling the station download drops its request, and no station list opens. */
	@Test
	@SuppressWarnings("deprecation")
	public void stationLoadingCanBeCancelled() throws Exception {
		AppFixture.behindLicence();
		ActivityController<FlightStatusMainPage> controller = FlightStatusKit.openFromHome();
		FlightStatusMainPage main = controller.get();
		// Port 0 picks a free port; the backlog is 1 and the socket listens on loopback only.
		try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("cimobile.server", "http://127.0.0.1:" + stalled.getLocalPort());
			// accept waits at most 10 s, so a request that is never sent fails the test instead of
			// hanging.
			stalled.setSoTimeout(10000);
			AppFixture.click(main, R.id.select_departure_button);
			try (Socket request = stalled.accept()) {
				request.setSoTimeout(5000);
				InputStream in = request.getInputStream();
				StringBuilder sent = new StringBuilder();
				// The body is sent chunked: reading stops at the closing zero-length chunk, so
				// sent holds the whole request.
				while (!sent.toString().endsWith("\r\n0\r\n\r\n")) {
					sent.append((char) in.read());
				}
				assertTrue(sent.toString(), sent.toString().contains("GetStationInfo"));
				LoadingProgressFragement loading = (LoadingProgressFragement) main.getFragmentManager().findFragmentByTag(LoadingProgressFragement.TAG);
				// the cancel button shows after 10 s, as a person waits for it
				View cancel = loading.getView().findViewById(R.id.cancel_button);
				// waitFor polls isShown until the delayed button appears.
				AppFixture.waitFor("the cancel button", cancel::isShown);
				AppFixture.press(cancel);
				// the app closes the connection: the stream ends before the read times out
				assertEquals(-1, in.read());
			}
		} finally {
			AppFixture.backend();
		}
		// No started activity means the station list never opened after the cancel.
		AppFixture.waitFor("the loading dialog to close", () -> main.getFragmentManager().findFragmentByTag(LoadingProgressFragement.TAG) == null);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** Offline, the station download is not sent: the page says the network is down instead of waiting. */
	@Test
	public void offlineStationLoadingSaysTheNetworkIsDown() throws Exception {
		AppFixture.behindLicence();
		FlightStatusMainPage main = FlightStatusKit.openFromHome().get();
		// A null active network makes the app report that it is offline.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AppFixture.click(main, R.id.select_departure_button);
		assertEquals(main.getString(R.string.service_error_network_not_available), AppFixture.alert(main));
	}

	/**
	 * The ten day buttons in the order the tests index them, with the _2 ids after the first five;
	 * index i is today plus i-2 days, so index 2 is today.
	 */
	static final int[] DAY_BUTTONS = { R.id.flight_time_timeline_1_s, R.id.flight_time_timeline_2_s, R.id.flight_time_timeline_3_s,
			R.id.flight_time_timeline_4_s, R.id.flight_time_timeline_5_s, R.id.flight_time_timeline_1_s_2, R.id.flight_time_timeline_2_s_2,
			R.id.flight_time_timeline_3_s_2, R.id.flight_time_timeline_4_s_2, R.id.flight_time_timeline_5_s_2 };
}
