package com.zalteno.miletra.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helpers of the timetable and "my travel" tests: pages on a navigation controller, list rows, station picks. */
public class TravelPages {

	/** The row view the page's list builds for this position. */
	public static View row(Fragment aPage, int aPosition) {
		ListView list = aPage.getView().findViewById(R.id.list_view);
		return AppFixture.shownRow(list, aPosition);
	}

	public static int rows(Fragment aPage) {
		return ((ListView) aPage.getView().findViewById(R.id.list_view)).getAdapter().getCount();
	}

	/** Taps a row of the page's list. */
	public static void tapRow(Fragment aPage, int aPosition) {
		ListView list = aPage.getView().findViewById(R.id.list_view);
		AppFixture.pressRow(list, aPosition);
	}

	public static String text(View aView, int aId) {
		return ((TextView) aView.findViewById(aId)).getText().toString();
	}

	/**
	 * Taps a station button of the page, picks the station in the AirportSelectorPage it opens, hands the selector's
	 * result back and resumes the activity, as returning from the selector does.
	 */
	public static void pickStation(ActivityController<? extends Activity> aController, Fragment aPage, int aButtonId, String aCode) {
		Activity activity = aController.get();
		AppFixture.press(aPage.getView().findViewById(aButtonId));
		Intent request = AppFixture.startedIntent(activity, AirportSelectorPage.class);
		AirportSelectorPage selector = Robolectric.buildActivity(AirportSelectorPage.class, request).setup().get();
		ListView list = selector.findViewById(R.id.list_view);
		int position = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (aCode.equals(((ContentValues) list.getAdapter().getItem(i)).getAsString("STNCODE"))) {
				position = i;
			}
		}
		if (position < 0) {
			fail("no station " + aCode + " in the selector");
		}
		AppFixture.pressRow(list, position);
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
		aController.pause();
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
		aController.resume();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
