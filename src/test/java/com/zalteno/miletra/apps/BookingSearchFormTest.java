/*
 * Tests the booking portal: the POST its web view makes on opening, station choices shaped by the
 * itinerary call, open-jaw entry, dates, passenger counts and cabin, and what the title bar's
 * "next" hands on to the booking flow. Each test starts from BookingSteps.openPortal, which goes
 * from launch through Home to the portal. The station, date and passenger helpers each open their
 * page and come back to the portal. The class config installs AppFixture.PostRecordingWebView so
 * the posted URL and data can be read back from the shadow.
 */
package com.zalteno.miletra.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zalteno.miletra.order_ticket_objs.CAOrderTicketInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/** Job: the booking portal (web page, and the native search form joined to the title bar's "next"). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppFixture.PostRecordingWebView.class)
public class BookingSearchFormTest {

	@Test
	public void portalPostsTheBookingPageAndFillsTheSearchFromTheItinerary() throws Exception {
		PageBookingPortalController portal = BookingSteps.openPortal();
		// Shadow.extract returns the recording shadow installed by the class config, whose fields
		// hold the URL and body of the POST.
		AppFixture.PostRecordingWebView web = Shadow.extract((WebView) portal.findViewById(R.id.booking_web));
		assertEquals("http://mobile.airline.example/app_mobile_redirect/mobile_app_langset.aspx", web.postedUrl);
		assertEquals("langset=en-US&func=1", web.postedData);

		// the stations come from the itinerary call; open jaw is offered because it said so
		assertEquals("LAX TPE NRT HND KHH KIX HKG", BookingSteps.offered(portal, R.id.departure));
		assertTrue(portal.findViewById(R.id.open_jaw).isEnabled());
		BookingSteps.pickStation(portal, R.id.departure, "TPE");
		// The arrival choices depend on the picked departure, so this list differs from the
		// departure list above.
		assertEquals("LAX NRT HND KIX HKG", BookingSteps.offered(portal, R.id.arrival));
		BookingSteps.pickStation(portal, R.id.arrival, "NRT");
		AppFixture.click(portal, R.id.open_jaw);
		// The open-jaw departure choices follow the picked arrival, NRT.
		assertEquals("NRT HND", BookingSteps.offered(portal, R.id.openjaw_departure));
		BookingSteps.pickStation(portal, R.id.openjaw_departure, "HND");
		assertEquals("TPE KHH", BookingSteps.offered(portal, R.id.openjaw_arrival));
		BookingSteps.pickStation(portal, R.id.openjaw_arrival, "TPE");
		// Days 10 and 3 are tapped in that order, yet the checks below expect day 3 as the
		// departure label and day 10 as the order's return date.
		BookingSteps.pickDates(portal, 10, 3);
		// Two presses on each row's plus lead to the ticket label "3 adult(s), 1 child(ren)"
		// checked below.
		BookingSteps.passengers(portal, 2, 2);
		BookingSteps.choose(portal, R.id.cabin, 0);
		assertEquals("Taipei Taoyuan TPE", AppFixture.text(portal, R.id.departure));
		assertEquals("Tokyo Haneda HND", AppFixture.text(portal, R.id.openjaw_departure));
		assertEquals("3 adult(s), 1 child(ren)", AppFixture.text(portal, R.id.ticket));
		assertEquals("Economy class", AppFixture.text(portal, R.id.cabin));
		// date(3) gives yyyy-MM-dd; substring(5) drops the year and the dash becomes a slash, so
		// the label is expected as MM/dd.
		assertEquals(BookingSteps.date(3).substring(5).replace('-', '/'), AppFixture.text(portal, R.id.departure_date_label));

		BookingSteps.next(portal);
		// Only the intent the portal started is read here; the flow activity itself is not built.
		android.content.Intent search = AppFixture.startedIntent(portal, PageBookingController.class);
		// open jaw searches by fixed date
		assertEquals(1, search.getIntExtra("SEARCH_METHOD", -1));
		CAOrderTicketInstance order = (CAOrderTicketInstance) search.getSerializableExtra("CAOrderTicketInstance");
		assertEquals("HND", order.getOpenJawDepartureAirportCode());
		assertEquals("TPE", order.getOpenJawArrivalAirportCode());
		assertEquals(BookingSteps.date(10), order.getReturnDate());
		assertEquals(3, order.getAdultCount());
		assertEquals(1, order.getChildCount());
		assertTrue(order.getDepartureFlightsSize() > 0);
		// The portal must not finish once the search is started.
		assertFalse(portal.isFinishing());
	}

	@Test
	public void openJawAsksForItsOwnAirports() throws Exception {
		PageBookingPortalController portal = BookingSteps.openPortal();
		BookingSteps.pickStation(portal, R.id.departure, "TPE");
		BookingSteps.pickStation(portal, R.id.arrival, "NRT");
		AppFixture.click(portal, R.id.open_jaw);
		BookingSteps.pickDates(portal, 10, 3);
		BookingSteps.next(portal);
		// With open jaw on but none of its airports picked, "next" gives the same three-line alert
		// as an empty form.
		assertEquals(portal.getString(R.string.mobile_booking_main_not_completed) + "\n" + portal.getString(R.string.mobile_booking_main_err_1)
				+ "\n" + portal.getString(R.string.mobile_booking_main_err_2), AppFixture.alert(portal));
	}

	@Test
	public void turningTheCalendarToNextMonthKeepsTheDeparture() throws Exception {
		PageBookingPortalController portal = BookingSteps.openPortal();
		BookingSteps.pickDates(portal, 10, 3);
		AppFixture.click(portal, R.id.departure_date);
		// The date page is opened again after pickDates closed it.
		AppFixture.waitFor("the calendar", () -> portal.findViewById(R.id.calendar) != null);
		// The calendar is moved a month ahead without tapping a day, and "next" must still leave
		// day 3 as the departure label.
		AppFixture.tap(AppFixture.labelled(portal.findViewById(R.id.calendar), ">"));
		BookingSteps.next(portal);
		assertEquals(BookingSteps.date(3).substring(5).replace('-', '/'), AppFixture.text(portal, R.id.departure_date_label));
	}

	@Test
	public void missingFieldsGiveOneAlertListingThem() throws Exception {
		PageBookingPortalController portal = BookingSteps.openPortal();
		BookingSteps.next(portal);
		// The alert is the "not completed" heading followed by two error lines, joined by
		// newlines.
		assertEquals(portal.getString(R.string.mobile_booking_main_not_completed) + "\n" + portal.getString(R.string.mobile_booking_main_err_1)
				+ "\n" + portal.getString(R.string.mobile_booking_main_err_2), AppFixture.alert(portal));
	}
}
