/*
 * Drives the My travel screen under Robolectric, with rows written straight into the timetable and
 * flight-subscription tables before Home starts. The one test follows a single path. It opens the
 * page from Home and lists the timetable tab. It taps a past row, which only warns, and a current
 * row, which reruns its search. It returns, deletes in edit mode, then repeats the list, tap and
 * delete steps on the flight-status tab until only the no-record text is left.
 */
package com.zalteno.miletra.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.zalteno.database.FlightSubscriberTable;
import com.zalteno.database.TimeTable;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Installs the fixture's recording WebView shadow, the same one TimetableTest reads the posted URL
 * and data from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppFixture.PostRecordingWebView.class)
public class MyTravelTest {

	/** The rows My travel lists under the tab shown. */
	static ViewGroup listed(PageMyTravelPortal aPortal) {
		// The rows sit two levels below R.id.list: its first child holds a group whose children
		// are the rows. When nothing is left, that first child is a TextView instead, as the last
		// assertion reads it.
		ViewGroup body = aPortal.getView().findViewById(R.id.list);
		return (ViewGroup) ((ViewGroup) body.getChildAt(0)).getChildAt(0);
	}

	/**
	 * The title bar's right button, which the test expects to carry the Edit label on this page.
	 */
	static View rightButton(MyFlightController aActivity) {
		return aActivity.findViewById(R.id.navigation_titlebar_right_button);
	}

	@Test
	public void savedTimetableAndFlightStatusRowsRerunWarnAndDelete() throws Exception {
		// Called first, as in every test here that gets past registration; StartAppTest shows a
		// launch without it refused for lack of a licence.
		AppFixture.behindLicence();
		Application app = RuntimeEnvironment.getApplication();
		// nextTuesday gives a coming day the seeded routes run on. Ten days back in the same GMT+8
		// day gives a row the page treats as too late.
		LocalDate tuesday = TimetableTest.nextTuesday();
		LocalDate past = LocalDate.now(ZoneId.of("GMT+8")).minusDays(10);
		TimeTable timetable = new TimeTable(app);
		timetable.load(app);
		// Dates use the yyyy/MM/dd format that saved searches keep in flight_date. The future row
		// is inserted first and is listed first, at child 0.
		timetable.insert(tuesday.format(TimetableTest.DATE), "TPE", "Taipei", "NRT", "Tokyo Narita");
		timetable.insert(past.format(TimetableTest.DATE), "TPE", "Taipei", "HKG", "Hong Kong");
		timetable.close();
		// The subscription takes ISO yyyy-MM-dd dates joined with a time, unlike the slashed
		// timetable dates.
		String flight_day = tuesday.format(DateTimeFormatter.ISO_LOCAL_DATE);
		FlightSubscriberTable subscriptions = new FlightSubscriberTable(app);
		subscriptions.load(app);
		// CI100 from 08:00 to 12:00 on that day, the same flight and times the timetable search
		// lists as its direct result.
		subscriptions.insert("1-0A1B2C3D-SECTOR", flight_day + " 08:00", "CI100", "TPE", "Taipei Taoyuan", "NRT", "Tokyo Narita", flight_day + " 12:00");
		subscriptions.close();

		Home home = Robolectric.buildActivity(Home.class).setup().get();
		AppFixture.pressLabel(home, R.string.home_myflight);
		// started returns the controller of the activity Home launched. page then finds the portal
		// fragment that the later steps read rows from.
		MyFlightController travel = AppFixture.started(home, MyFlightController.class).get();
		PageMyTravelPortal portal = AppFixture.page(travel, PageMyTravelPortal.class);

		// Timetable tab: the saved searches.
		AppFixture.click(travel, R.id.button_timetable);
		// Two saved searches give two rows.
		assertEquals(2, listed(portal).getChildCount());
		View first = listed(portal).getChildAt(0);
		assertEquals("TPE Taipei", TravelPages.text(first, R.id.departure));
		assertEquals("NRT Tokyo Narita", TravelPages.text(first, R.id.aim));

		// A past row only warns.
		AppFixture.press(listed(portal).getChildAt(1));
		assertEquals(travel.getString(R.string.This_rasult_has_been_too_late_suggest_to_remove_it), AppFixture.alert(travel));
		AppFixture.alertClick(travel, R.id.done_button);
		assertEquals(travel.getString(R.string.No_matching_results_were_found_Please_try_your_search_again), AppFixture.alert(travel));
		AppFixture.alertClick(travel, R.id.done_button);

		// A tap reruns the search and opens its result; back on the list, Edit is still there.
		AppFixture.press(first);
		TimeTableSearchResultPage result = AppFixture.page(travel, TimeTableSearchResultPage.class);
		// Row 0 is the result header and row 2 the direct flight; row 1 is the add-to-My-travel
		// row, as TimetableTest shows.
		assertEquals("Tokyo Narita NRT", TravelPages.text(TravelPages.row(result, 0), R.id.arrival_label));
		assertEquals("100", TravelPages.text(TravelPages.row(result, 2), R.id.flight_number_label));
		// Going back lands on the portal again, with Edit still shown on the right button.
		travel.onBackPressed();
		AppFixture.page(travel, PageMyTravelPortal.class);
		assertEquals(View.VISIBLE, rightButton(travel).getVisibility());
		assertEquals(travel.getString(R.string.edit), TravelPages.text(rightButton(travel), R.id.text));

		// Edit shows the delete buttons; delete removes the row.
		AppFixture.click(travel, R.id.navigation_titlebar_right_button);
		// After Edit, row 1, the past search, shows its delete button.
		View delete = listed(portal).getChildAt(1).findViewById(R.id.delete_flight);
		assertEquals(View.VISIBLE, delete.getVisibility());
		AppFixture.press(delete);
		// Deleting asks for confirmation, then reports success; only the future row is left.
		assertEquals(travel.getString(R.string.be_sureto_remove_this_time_table_subscript), AppFixture.alert(travel));
		AppFixture.alertClick(travel, R.id.done_button);
		assertEquals(travel.getString(R.string.remove_success), AppFixture.alert(travel));
		AppFixture.alertClick(travel, R.id.done_button);
		assertEquals(1, listed(portal).getChildCount());

		// Flight-status tab: the subscribed flight; a tap reruns the flight search, which answers that flight: its detail opens.
		AppFixture.click(travel, R.id.button_flight_status);
		assertEquals(1, listed(portal).getChildCount());
		View flight = listed(portal).getChildAt(0);
		// The flight code is split, CI in the name label and 100 in the number label.
		assertEquals("CI", TravelPages.text(flight, R.id.flight_name));
		assertEquals("100", TravelPages.text(flight, R.id.flight_number));
		// substring(5) drops the year and its dash, and the remaining dash becomes a slash. For
		// example, yyyy-03-04 shows as 03/04.
		assertEquals(flight_day.substring(5).replace("-", "/"), TravelPages.text(flight, R.id.filght_dynamics_saep_schedule_data));
		AppFixture.press(flight);
		FlightStatusDetailPage detail = AppFixture.page(travel, FlightStatusDetailPage.class);
		// The detail's fourth row must start with the flight code; the row text is the failure
		// message.
		assertTrue(AppFixture.rows(detail).get(3), AppFixture.rows(detail).get(3).startsWith("CI100 | "));
		travel.onBackPressed();
		AppFixture.page(travel, PageMyTravelPortal.class);
		AppFixture.click(travel, R.id.navigation_titlebar_right_button);
		AppFixture.press(listed(portal).getChildAt(0).findViewById(R.id.delete_flight));
		assertEquals(travel.getString(R.string.be_sureto_remove_this_flight_status_subscript), AppFixture.alert(travel));
		AppFixture.alertClick(travel, R.id.done_button);
		assertEquals(travel.getString(R.string.remove_success), AppFixture.alert(travel));
		AppFixture.alertClick(travel, R.id.done_button);
		// With the last subscription gone, the list holds a single TextView with the no-record
		// text instead of nested row groups.
		assertEquals(travel.getString(R.string.no_record), ((android.widget.TextView) ((ViewGroup) portal.getView().findViewById(R.id.list)).getChildAt(0)).getText().toString());
	}
}
