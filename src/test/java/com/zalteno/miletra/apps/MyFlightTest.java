/*
 * Runs My Travel's My Flight searches with AppFixture.PostRecordingWebView standing in for
 * WebView, so the URL and data a web page posts can be checked. openMyFlight goes from Home's My
 * Travel button to the portal page and then to My Flight. Each search picks a search type, types
 * its fields and presses the title bar's right button, then waits for the PNR list or the booking
 * detail. onBackPressed returns to the search chooser before the next search type is picked.
 */
package com.zalteno.miletra.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppFixture.PostRecordingWebView.class)
public class MyFlightTest {

	static MyFlightController openMyFlight() throws Exception {
		AppFixture.behindLicence();
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		AppFixture.pressLabel(home, R.string.home_myflight);
		MyFlightController travel = AppFixture.started(home, MyFlightController.class).get();
		// The portal page has to be there before the My Flight button is clicked.
		AppFixture.page(travel, PageMyTravelPortal.class);
		AppFixture.click(travel, R.id.button_my_flight);
		return travel;
	}

	static void type(MyFlightController aActivity, int aId, String aText) {
		((EditText) aActivity.findViewById(aId)).setText(aText);
	}

	/** Taps the title bar's Search and waits for the detail of a booking. */
	static ViewGroup searchDetail(MyFlightController aActivity) {
		AppFixture.click(aActivity, R.id.navigation_titlebar_right_button);
		// The search loads asynchronously; the detail counts as shown once a view with my_pnr
		// exists.
		AppFixture.waitFor("the booking detail", () -> aActivity.findViewById(R.id.my_pnr) != null);
		return segments(aActivity);
	}

	/** The segment rows of the booking detail shown in the page's body. */
	static ViewGroup segments(MyFlightController aActivity) {
		// The activity-level lookup finds the page body's list first.
		ViewGroup body = aActivity.findViewById(R.id.list);
		// The body's first child is the booking detail, whose own list (same id) holds the segment
		// rows; searching inside that child finds the inner list.
		return ((ViewGroup) body.getChildAt(0)).findViewById(R.id.list);
	}

	@Test
	public void myFlightByCardTicketAndBookingReference() throws Exception {
		MyFlightController travel = openMyFlight();

		// By membership card and password: the PNR list, then a tap shows the booking detail.
		AppFixture.click(travel, R.id.search_by_dynasty_card_number);
		// The right button is a compound view, so its label is read from its text child.
		assertEquals(travel.getString(R.string.search), TravelPages.text(travel.findViewById(R.id.navigation_titlebar_right_button), R.id.text));
		type(travel, R.id.card_no, "CM0000001");
		type(travel, R.id.password, "pass1234");
		AppFixture.click(travel, R.id.navigation_titlebar_right_button);
		AppFixture.waitFor("the PNR list", () -> travel.findViewById(R.id.radio_group) != null);
		ViewGroup pnrs = travel.findViewById(R.id.radio_group);
		// This card lists six bookings, each a row of the radio group.
		assertEquals(6, pnrs.getChildCount());
		ViewGroup first = (ViewGroup) pnrs.getChildAt(0);
		assertEquals("ABC123   CI0100   TPENRT", ((TextView) ((ViewGroup) first.getChildAt(0)).getChildAt(0)).getText().toString());
		// Pressing a booking row opens its detail, awaited the same way as after a search.
		AppFixture.press(first);
		AppFixture.waitFor("the booking detail", () -> travel.findViewById(R.id.my_pnr) != null);
		// The expected detail texts begin with a colon.
		assertEquals(":DOE/JOHN", AppFixture.text(travel, R.id.my_name));
		assertEquals(":ABC123", AppFixture.text(travel, R.id.my_pnr));
		ViewGroup segments = segments(travel);
		assertEquals(2, segments.getChildCount());
		View segment = segments.getChildAt(0);
		assertEquals("CI0100", TravelPages.text(segment, R.id.my_flight_no));
		assertEquals(":32A", TravelPages.text(segment, R.id.my_seat));
		assertEquals(":Open for use", TravelPages.text(segment, R.id.my_tkt_staus));
		// view1 and view2 are the segment's two station blocks, each with its own name and time.
		assertEquals("TPE", TravelPages.text(segment.findViewById(R.id.view1), R.id.name));
		assertEquals("08:00", TravelPages.text(segment.findViewById(R.id.view1), R.id.time));
		assertEquals("NRT", TravelPages.text(segment.findViewById(R.id.view2), R.id.name));
		AppFixture.press(segment.findViewById(R.id.info_button));
		assertTrue(AppFixture.alert(travel).startsWith("Taipei Branch Office\n"));
		// The alert is dismissed before going back, so the next search starts with no alert open.
		AppFixture.alertClick(travel, R.id.done_button);

		// By ticket number and name: the detail.
		travel.onBackPressed();
		AppFixture.click(travel, R.id.search_by_ticket_number);
		type(travel, R.id.ticket_number, "0000000000002");
		type(travel, R.id.last_name, "DOE");
		type(travel, R.id.first_name, "JOHN");
		ViewGroup ticket = searchDetail(travel);
		assertEquals(":XYZ789", AppFixture.text(travel, R.id.my_pnr));
		assertEquals(1, ticket.getChildCount());
		assertEquals("Business", TravelPages.text(ticket.getChildAt(0), R.id.my_cabin));

		// By booking reference: the web page (func=4) with the app's bars hidden.
		travel.onBackPressed();
		AppFixture.click(travel, R.id.search_by_booking);
		// The booking-reference search hides the app's title bar and shows the web view.
		assertEquals(View.GONE, travel.findViewById(R.id.title_bar).getVisibility());
		AppFixture.PostRecordingWebView web = AppFixture.web((WebView) travel.findViewById(R.id.mytravel_web));
		assertEquals("http://mobile.airline.example/app_mobile_redirect/mobile_app_langset.aspx", web.postedUrl);
		// The shadow records the URL and form data posted to the web view.
		assertEquals("langset=en-US&func=4", web.postedData);
	}

	@Test
	public void emptyFieldsWrongPasswordAndUnknownTicketShowTheirMessages() throws Exception {
		MyFlightController travel = openMyFlight();
		AppFixture.click(travel, R.id.search_by_dynasty_card_number);
		// With the card number empty, the combined card-and-password message comes first. The
		// later checks show one missing field at a time, then the server's message for a wrong
		// password.
		type(travel, R.id.card_no, "");
		AppFixture.click(travel, R.id.navigation_titlebar_right_button);
		assertEquals(travel.getString(R.string.please_key_in_member_number_and_password), AppFixture.alert(travel));
		AppFixture.alertClick(travel, R.id.done_button);
		type(travel, R.id.card_no, "CM0000001");
		AppFixture.click(travel, R.id.navigation_titlebar_right_button);
		assertEquals(travel.getString(R.string.please_key_in_password), AppFixture.alert(travel));
		AppFixture.alertClick(travel, R.id.done_button);
		type(travel, R.id.password, "wrong");
		AppFixture.click(travel, R.id.navigation_titlebar_right_button);
		assertEquals("The membership card number or password is incorrect.", AppFixture.alert(travel));
		AppFixture.alertClick(travel, R.id.done_button);

		travel.onBackPressed();
		AppFixture.click(travel, R.id.search_by_ticket_number);
		type(travel, R.id.ticket_number, "0000000000001");
		// With both names empty the name message comes first; with names filled in, an unknown
		// ticket gives the server's "No data".
		type(travel, R.id.last_name, "");
		type(travel, R.id.first_name, "");
		AppFixture.click(travel, R.id.navigation_titlebar_right_button);
		assertEquals(travel.getString(R.string.please_key_in_name), AppFixture.alert(travel));
		AppFixture.alertClick(travel, R.id.done_button);
		type(travel, R.id.last_name, "ROE");
		type(travel, R.id.first_name, "JANE");
		AppFixture.click(travel, R.id.navigation_titlebar_right_button);
		assertEquals("No data", AppFixture.alert(travel));
	}
}
