package com.zalteno.miletra.apps;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helpers of the flight-status jobs: opening pages from Home, picking stations, reading list rows. */
class FlightStatusKit {

	/** The flight-status page opened from Home, a flight number searched on a day of the ten (index 0-9, 2 = today): the detail page. */
	static FlightStatusDetailPage detailOf(ActivityController<FlightStatusMainPage> aMain, String aNumber, int aDay) {
		FlightStatusMainPage main = aMain.get();
		AppFixture.click(main, R.id.search_function_fltno_button);
		AppFixture.click(main, FlightStatusByRouteTest.DAY_BUTTONS[aDay]);
		typeFlightNumber(main, aNumber);
		titlebarRight(main);
		return AppFixture.page(main, FlightStatusDetailPage.class);
	}

	/** Home, then its "flight status" button: the flight-status controller, built and shown. */
	static ActivityController<FlightStatusMainPage> openFromHome() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		AppFixture.pressLabel(home, R.string.home_flight_status);
		return AppFixture.started(home, FlightStatusMainPage.class);
	}

	/** Taps a station button of the select page and picks the station in the AirportSelectorPage it opens. */
	static void pickStation(ActivityController<FlightStatusMainPage> aMain, int aButton, String aCode) {
		FlightStatusMainPage main = aMain.get();
		AppFixture.click(main, aButton);
		AirportSelectorPage selector = AppFixture.started(main, AirportSelectorPage.class).get();
		aMain.pause();
		ListView list = selector.findViewById(R.id.list_view);
		int position = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (aCode.equals(((ContentValues) item).getAsString("STNCODE"))) {
				position = i;
			}
		}
		if (position < 0) {
			fail("no station " + aCode + " in the selector");
		}
		AppFixture.pressRow(list, position);
		assertTrue(selector.isFinishing());
		shadowOf(main).receiveResult(selector.getIntent(), shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
		aMain.resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void typeFlightNumber(Activity aActivity, String aNumber) {
		((EditText) aActivity.findViewById(R.id.flight_number_field)).setText(aNumber);
	}

	/** Taps the title bar's right item (search, reload) of the page on top. */
	static void titlebarRight(Activity aActivity) {
		AppFixture.click(aActivity, R.id.navigation_titlebar_right_button);
	}

	/** The row view of the page's list at a position, as its adapter makes it. */
	static View row(Fragment aPage, int aPosition) {
		ListView list = aPage.getView().findViewById(R.id.list_view);
		return AppFixture.shownRow(list, aPosition);
	}

	/** A date from today in the pattern, e.g. day(1, "yyyy-MM-dd") for tomorrow. */
	static String day(int aOffset, String aPattern) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, aOffset);
		return new SimpleDateFormat(aPattern).format(calendar.getTime());
	}
}
