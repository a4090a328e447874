package com.zalteno.miletra.apps;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.miletra.cimobile.service.eMenuService;

import org.robolectric.Robolectric;

/** Steps of the meal pre-order (eMenu) jobs as a person takes them, shared by the eMenu tests. */
public class EMenuSteps {

	/** Home's "eMenu" opened behind the licence, logged out of any earlier booking. */
	public static eMenuMainPage open() throws Exception {
		AppFixture.behindLicence();
		eMenuService.getInstance().pnrInfo = null;
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		AppFixture.pressLabel(home, R.string.home_emenu);
		eMenuMainPage emenu = AppFixture.next(home, eMenuMainPage.class);
		AppFixture.page(emenu, PageEmenuMain.class);
		return emenu;
	}

	/** The menu page shown in this operation (0 view, 1/3 choose, 2/4 confirm, 5 placed order). */
	@SuppressWarnings("deprecation")
	public static PageEmenuViewMenu menuPage(Activity aActivity, int aOperation) {
		PageEmenuViewMenu[] found = new PageEmenuViewMenu[1];
		AppFixture.waitFor("menu page in operation " + aOperation, () -> {
			for (Fragment fragment : aActivity.getFragmentManager().getFragments()) {
				if (fragment instanceof PageEmenuViewMenu && fragment.isVisible() && fragment.getView() != null
						&& ((PageEmenuViewMenu) fragment).operation == aOperation) {
					found[0] = (PageEmenuViewMenu) fragment;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Logs in from the main page: meal pre-order (action 0) or my orders (action 1), then "OK" on the login page. */
	public static void logIn(eMenuMainPage aEmenu, int aEntry, String aBooking, String aFirst, String aLast) {
		AppFixture.click(aEmenu, aEntry);
		AppFixture.page(aEmenu, PageEmenuLogin.class);
		type(aEmenu, aBooking, aFirst, aLast);
		AppFixture.click(aEmenu, R.id.navigation_titlebar_right_button);
	}

	public static void type(Activity aActivity, String aBooking, String aFirst, String aLast) {
		((EditText) aActivity.findViewById(R.id.et_booking_number)).setText(aBooking);
		((EditText) aActivity.findViewById(R.id.et_first_name)).setText(aFirst);
		((EditText) aActivity.findViewById(R.id.et_last_name)).setText(aLast);
	}

	/** The list of the page shown; taps the row whose text holds aText. */
	public static void tapRow(View aPage, int aListId, String aText) {
		ListView list = aPage.findViewById(aListId);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (texts(adapter.getView(i, null, list)).contains(aText)) {
				AppFixture.pressRow(list, i);
				AppFixture.waitFor("the tap", () -> true);
				return;
			}
		}
		fail("no row " + aText);
	}

	/** Taps a button of a list's footer (the last row). */
	public static void tapFooter(View aPage, int aListId, int aButtonId) {
		ListView list = aPage.findViewById(aListId);
		ListAdapter adapter = list.getAdapter();
		AppFixture.press(AppFixture.shownRow(list, adapter.getCount() - 1).findViewById(aButtonId));
		AppFixture.waitFor("the tap", () -> true);
	}

	/** The texts of a list's rows, one line each. */
	public static String rows(View aPage, int aListId) {
		ListView list = aPage.findViewById(aListId);
		ListAdapter adapter = list.getAdapter();
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			out.append(texts(adapter.getView(i, null, list))).append(adapter.isEnabled(i) ? "" : " (disabled)").append('\n');
		}
		return out.toString();
	}

	static String texts(View aView) {
		if (aView instanceof android.widget.TextView) {
			return ((android.widget.TextView) aView).getText().toString().replace('\n', ' ');
		}
		StringBuilder out = new StringBuilder();
		if (aView instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) aView).getChildCount(); i++) {
				String text = texts(((android.view.ViewGroup) aView).getChildAt(i));
				if (!text.isEmpty()) {
					out.append(out.length() > 0 ? " | " : "").append(text);
				}
			}
		}
		return out.toString();
	}
}
