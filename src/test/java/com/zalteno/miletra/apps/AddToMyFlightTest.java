/*
 * Follows a flight from the flight status detail page into My travel. A row of the detail page is
 * pressed and the add alert confirmed. The test then checks the subscriber table, the row's
 * visibility, the subscribe web view's POST, and the My travel list opened from Home. WebView runs
 * under AppFixture.PostRecordingWebView, which keeps the posted URL and data for the assertions.
 */
package com.zalteno.miletra.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentValues;
import android.view.View;
import android.webkit.WebView;

import com.zalteno.database.FlightSubscriberTable;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A flight of the detail page added to My travel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppFixture.PostRecordingWebView.class)
public class AddToMyFlightTest {

	@Test
	public void addedFlightIsStoredAndListedInMyTravel() throws Exception {
		AppFixture.behindLicence();
		ActivityController<FlightStatusMainPage> controller = FlightStatusKit.openFromHome();
		FlightStatusMainPage main = controller.get();
		FlightStatusDetailPage detail = FlightStatusKit.detailOf(controller, "100", 3);

		// Row 2 is the flight being added; once it is stored, the same row is hidden.
		AppFixture.press(FlightStatusKit.row(detail, 2));
		assertEquals(main.getString(R.string.add_this_time_table_search_result_to_my_flight), AppFixture.alert(main));
		// Pressing done on the alert is what stores the flight.
		AppFixture.alertClick(main, R.id.done_button);

		FlightSubscriberTable table = new FlightSubscriberTable(main);
		List<ContentValues> stored = table.load(main);
		table.close();
		assertEquals(1, stored.size());
		assertEquals("CI100", stored.get(0).getAsString("flight_no"));
		// The stored date is the day FlightStatusKit.day(1, "yyyy-MM-dd") gives, with the 08:00
		// departure time appended.
		assertEquals(FlightStatusKit.day(1, "yyyy-MM-dd") + " 08:00", stored.get(0).getAsString("flight_date"));
		assertEquals(View.GONE, FlightStatusKit.row(detail, 2).getVisibility());

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		AppFixture.PostRecordingWebView web = AppFixture.web((WebView) dialog.findViewById(R.id.subscribe_Web));
		// The latest dialog's web view posts langset=en-US and func=2 to the langset redirect
		// page.
		assertTrue(web.postedUrl, web.postedUrl.endsWith("/app_mobile_redirect/mobile_app_langset.aspx"));
		assertEquals("langset=en-US&func=2", web.postedData);

		// A new Home is built to reach My travel through its own menu label, and the list row
		// joins carrier, number, year and month/day with " | ".
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		AppFixture.pressLabel(home, R.string.home_myflight);
		MyFlightController travel = AppFixture.next(home, MyFlightController.class);
		AppFixture.click(travel, R.id.button_flight_status);
		String list = AppFixture.texts(travel.findViewById(R.id.list));
		assertTrue(list, list.contains("CI | 100 | " + FlightStatusKit.day(1, "yyyy") + " | " + FlightStatusKit.day(1, "MM/dd")));
		assertTrue(list, list.contains("Taipei Taoyuan") && list.contains("Tokyo Narita"));
	}
}
