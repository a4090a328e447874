/*
 * Exercises the timetable feature from Home under Robolectric. The first test covers the select
 * page's web post, native station and date picks, and the results with direct and connecting
 * flights. It then covers saving a search to My travel, a route's detail and the return search it
 * offers. The second test calls TimeTableService and the station tables directly. DATE and
 * nextTuesday are shared with MyTravelTest, which seeds rows in that format on that day.
 */
package com.zalteno.miletra.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import com.miletra.cimobile.database.FltStatusStnTable;
import com.miletra.cimobile.database.RuntimeDatabase;
import com.miletra.cimobile.database.TimetableStnTable;
import com.miletra.cimobile.service.TimeTableService;
import com.zalteno.database.TimeTable;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppFixture.PostRecordingWebView.class)
public class TimetableTest {

	/**
	 * The format of a saved search's flight_date; substring(5) of it gives the MM/dd shown in a
	 * result header.
	 */
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd");

	/** The next Tuesday after today (in the app's GMT+8 day): CI100 runs daily, the CI172/CI9150 route on Tue/Thu/Sat. */
	static LocalDate nextTuesday() {
		// Starting from tomorrow means today never counts. On a Monday the loop adds nothing and
		// returns the next day. On a Tuesday it starts from Wednesday, adds six days and returns a
		// week later.
		LocalDate day = LocalDate.now(ZoneId.of("GMT+8")).plusDays(1);
		while (day.getDayOfWeek() != DayOfWeek.TUESDAY) {
			day = day.plusDays(1);
		}
		return day;
	}

	@Test
	public void timetableWebPageThenSearchDetailReturnAndAddToMyTravel() throws Exception {
		AppFixture.behindLicence();
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		AppFixture.pressLabel(home, R.string.home_timetable);
		// The controller is kept because pickStation pauses and resumes the activity around the
		// selector's result.
		ActivityController<TimeTableMainPage> controller = AppFixture.started(home, TimeTableMainPage.class);
		TimeTableMainPage timetable = controller.get();
		TimeTableSelectPage select = AppFixture.page(timetable, TimeTableSelectPage.class);

		// The visible job: the timetable web page, posted with func=3 and the language; the tool bar hidden, the title bar shown.
		assertEquals(View.GONE, timetable.findViewById(R.id.tool_bar).getVisibility());
		assertEquals(View.VISIBLE, timetable.findViewById(R.id.title_bar).getVisibility());
		// The web view's shadow recorded the post, so its URL and form data are compared exactly.
		AppFixture.PostRecordingWebView web = AppFixture.web((WebView) select.getView().findViewById(R.id.timetable_web));
		assertEquals("http://mobile.airline.example/app_mobile_redirect/mobile_app_langset.aspx", web.postedUrl);
		assertEquals("langset=en-US&func=3", web.postedData);

		// The native search as the code joins it: stations, a date, the title bar's search item.
		TravelPages.pickStation(controller, select, R.id.select_departure_button, "TPE");
		TravelPages.pickStation(controller, select, R.id.select_arrival_button, "NRT");
		// Each station button's label ends with the picked code after a space.
		assertTrue(TravelPages.text(select.getView(), R.id.select_departure_button).endsWith(" TPE"));
		assertTrue(TravelPages.text(select.getView(), R.id.select_arrival_button).endsWith(" NRT"));
		LocalDate day = nextTuesday();
		AppFixture.press(select.getView().findViewById(R.id.select_date_view));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, hence the minus one.
		picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		AppFixture.press(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		// The selected-day label shows the day without padding, unlike the padded return-day
		// label.
		assertEquals(String.valueOf(day.getDayOfMonth()), TravelPages.text(select.getView(), R.id.selected_day_label));
		AppFixture.click(timetable, R.id.navigation_titlebar_right_button);

		TimeTableSearchResultPage result = AppFixture.page(timetable, TimeTableSearchResultPage.class);
		// Four rows: the header, the add-to-My-travel row, the direct CI100 and the two-leg
		// connection.
		assertEquals(4, TravelPages.rows(result));
		View header = TravelPages.row(result, 0);
		assertEquals(day.format(DATE).substring(5), TravelPages.text(header, R.id.month_day_label));
		assertEquals("Taipei TPE", TravelPages.text(header, R.id.departure_label));
		assertEquals("Tokyo Narita NRT", TravelPages.text(header, R.id.arrival_label));
		View direct = TravelPages.row(result, 2);
		assertEquals("CI", TravelPages.text(direct, R.id.aircraft_label));
		assertEquals("100", TravelPages.text(direct, R.id.flight_number_label));
		assertEquals("08:00", TravelPages.text(direct.findViewById(R.id.departure_view), R.id.time_label));
		assertEquals("12:00", TravelPages.text(direct.findViewById(R.id.arrival_view), R.id.time_label));
		View connection = TravelPages.row(result, 3);
		assertEquals("172", TravelPages.text(connection, R.id.flight_number_label_1));
		assertEquals("9150", TravelPages.text(connection, R.id.flight_number_label_2));
		// The connection's first leg arrives at KIX, its stop between the two flight numbers.
		assertEquals("KIX", TravelPages.text(connection.findViewById(R.id.arrival_view_1), R.id.title_label));

		// "Add to My travel" stores the search.
		AppFixture.press(TravelPages.row(result, 1));
		AppFixture.alertClick(timetable, R.id.done_button);
		assertEquals(timetable.getString(R.string.add_myflight_subscribe_sussed), AppFixture.alert(timetable));
		AppFixture.alertClick(timetable, R.id.done_button);
		TimeTable table = new TimeTable(RuntimeEnvironment.getApplication());
		// The stored search is read back through a fresh TimeTable; exactly one row holds the date
		// and stations.
		List<ContentValues> saved = table.load(RuntimeEnvironment.getApplication());
		table.close();
		assertEquals(1, saved.size());
		assertEquals(day.format(DATE), saved.get(0).getAsString("flight_date"));
		assertEquals("TPE", saved.get(0).getAsString("departure_station"));
		assertEquals("Tokyo Narita", saved.get(0).getAsString("arrival_station_name"));

		// A route's detail: its legs, operating days and times, then the return date (a week later).
		TravelPages.tapRow(result, 3);
		TimeTableDetailPage detail = AppFixture.page(timetable, TimeTableDetailPage.class);
		// Five detail rows: a header, the two legs, the return-date row and the return-search row.
		assertEquals(5, TravelPages.rows(detail));
		View leg1 = TravelPages.row(detail, 1);
		assertEquals("172", TravelPages.text(leg1, R.id.flight_number_label));
		assertEquals("Tue.Thu.Sat.", TravelPages.text(leg1, R.id.detail_data_tyu));
		assertEquals("07:00", TravelPages.text(leg1.findViewById(R.id.departure_view), R.id.time_label));
		assertEquals("10:35", TravelPages.text(leg1.findViewById(R.id.arrival_view), R.id.time_label));
		View leg2 = TravelPages.row(detail, 2);
		assertEquals("Partner Air", TravelPages.text(leg2, R.id.detail_info_tyu));
		LocalDate back = day.plusDays(7);
		// The return day is padded to two digits; a return on the 3rd shows as 03.
		assertEquals(String.format("%02d", back.getDayOfMonth()), TravelPages.text(TravelPages.row(detail, 3), R.id.return_day_label));

		// The return search swaps the stations for the return date.
		TravelPages.tapRow(detail, 4);
		TimeTableSearchResultPage returned = AppFixture.page(timetable, TimeTableSearchResultPage.class);
		View return_header = TravelPages.row(returned, 0);
		assertEquals(back.format(DATE).substring(5), TravelPages.text(return_header, R.id.month_day_label));
		assertEquals("Tokyo Narita NRT", TravelPages.text(return_header, R.id.departure_label));
		// Three rows, so after the header and add rows the return search lists only CI101.
		assertEquals(3, TravelPages.rows(returned));
		assertEquals("101", TravelPages.text(TravelPages.row(returned, 2), R.id.flight_number_label));
	}

	@Test
	public void routeErrorsCarryTheServiceMessageStationsComeByFlagAndArrivalsByDeparture() throws Exception {
		AppFixture.behindLicence();
		Application app = RuntimeEnvironment.getApplication();
		TimeTableService service = new TimeTableService();

		// A station the timetable does not serve: the service's error message is the answer.
		Map<String, Object> result = service.getTimeTableInfo(app, "E", nextTuesday().format(DATE), "TPE", "XXX");
		assertEquals(false, result.get("result"));
		assertEquals("No timetable for this route", result.get("error_message"));

		// Timetable stations: the stations that start a route replace the DEP rows (LAX starts none).
		assertEquals(true, service.getTimeTableStn(app, "E", "DEP", "").get("result"));
		TimetableStnTable stations = RuntimeDatabase.getInstance(app).getTimetableStnTable();
		List<ContentValues> america = stations.getStnDataList("DEP", "America", null);
		assertEquals(1, america.size());
		assertEquals("San Francisco", america.get(0).getAsString("STNNAME"));

		// Typing in the arrival selector lists only arrivals from the chosen departure.
		FltStatusStnTable pairs = RuntimeDatabase.getInstance(app).getFltStatusStnTable();
		// Each saveStn stores one pair: the departure's fields first, then the arrival's. Two
		// pairs are seeded, ZZA to ZZT and ZZB to ZZU.
		pairs.saveStn("ZZA", "Zed Alpha", "Asia", "Testland", "ZZ", "Alpha", "", "", "ZZT", "Zed Town", "Asia", "Testland", "ZZ", "Town", "", "");
		pairs.saveStn("ZZB", "Zed Beta", "Asia", "Testland", "ZZ", "Beta", "", "", "ZZU", "Zed Union", "Asia", "Testland", "ZZ", "Union", "", "");
		// Both seeded arrivals match Zed in Testland, but only ZZT pairs with departure ZZA, so
		// one row comes back.
		List<ContentValues> arrivals = pairs.getArrStnDataList("ZZA", "Testland", "Zed");
		assertEquals(1, arrivals.size());
		assertEquals("ZZT", arrivals.get(0).getAsString("STNCODE"));
	}
}
