/*
 * Drives Home, the bottom navigation bar, the More page and the settings pages under Robolectric,
 * checking which screen each button starts and how a language switch relabels Home. Each test
 * calls AppFixture.behindLicence first, then builds its activity with setup, so the activity is
 * created, started and resumed before any press. A started intent is taken from the shadow
 * activity's queue one at a time, so each press is followed by one read and the collected names
 * stay in press order. The buttons and clickAll helpers collect visible buttons in the order
 * AppFixture.textViews gives them and turn each press into a screen name, which the expected lists
 * match position by position.
 */
package com.zalteno.miletra.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.miletra.cimobile.branch.BranchMainPage;
import com.miletra.cimobile.promotion.PromotionMainPage;
import com.zalteno.database.MemberProfileTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Home's buttons, the bottom bar and the More page, and the settings pages. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

	/** What each started intent opens: the activity's simple name, or the action's data. */
	private static List<String> clickAll(Activity aActivity, List<Button> aButtons) {
		List<String> opened = new ArrayList<>();
		for (Button button : aButtons) {
			// Each press must start an activity: the next line reads the oldest unread started
			// intent, which is null if the press started nothing.
			AppFixture.press(button);
			Intent intent = shadowOf(aActivity).getNextStartedActivity();
			// An explicit intent becomes its class's simple name by dropping everything up to the
			// last dot, so ".promotion.PromotionMainPage" gives "PromotionMainPage"; an implicit
			// intent, such as the store link, has no component, so its data string is kept
			// instead.
			opened.add(intent.getComponent() != null ? intent.getComponent().getShortClassName().replaceAll(".*\\.", "") : intent.getDataString());
		}
		return opened;
	}

	/** The visible buttons of this view and its children. */
	private static List<Button> buttons(View aView) {
		List<Button> found = new ArrayList<>();
		for (TextView text : AppFixture.textViews(aView)) {
			// Only the button's own visibility is checked, not its parents', and any TextView that
			// is not a Button is skipped.
			if (text instanceof Button && text.getVisibility() == View.VISIBLE) {
				found.add((Button) text);
			}
		}
		return found;
	}

	/**
	 * Runs under the zh-rTW qualifier, where the promotion button is visible. The expected list
	 * fixes both the target of each of the twelve visible buttons and their layout order, so
	 * adding, hiding or moving a Home button changes it.
	 */
	@Test
	@Config(qualifiers = "zh-rTW")
	public void everyHomeButtonOpensItsScreen() throws Exception {
		AppFixture.behindLicence();
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// the promotion and branch tables are there, as a download leaves them
		home.getSharedPreferences("datasync", 0).edit().putBoolean("promotion_downloaded", true).putBoolean("branch_downloaded", true).commit();
		// Checking visibility before the clicks makes a hidden promotion button fail here, instead
		// of showing up as a list shifted by one.
		assertEquals(View.VISIBLE, home.findViewById(R.id.promotion).getVisibility());
		// android.R.id.content is the root of the activity's own layout, so every visible button
		// on the page is pressed, in layout order.
		List<String> opened = clickAll(home, buttons(home.findViewById(android.R.id.content)));
		assertEquals(Arrays.asList("PromotionMainPage", "PageBookingPortalController", "TimeTableMainPage", "FlightStatusMainPage",
				"MyFlightController", "eCheckInMainPage", "eMenuMainPage", "market://details?id=com.miletra.eshopping",
				"PageMemberServicesController", "BranchMainPage", home.getString(R.string.page_portal_item_travel_channel_url),
				"SystemMainPage"), opened);
	}

	@Test
	public void promotionIsHiddenOutsideTaiwanAndADownloadWithoutLicenceIsRefused() throws Exception {
		AppFixture.behindLicence();
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// Under the default qualifiers the promotion button is GONE. It is therefore also left out
		// of every label list in the language test.
		assertEquals(View.GONE, home.findViewById(R.id.promotion).getVisibility());
		// Contact Us ends in the unknown-message alert, and the null check below proves that no
		// activity was queued.
		AppFixture.pressLabel(home, R.string.home_contact_us);
		assertEquals(home.getString(R.string.unknown_msg), AppFixture.alert(home));
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void bottomBarAndMorePageOpenEachFeature() throws Exception {
		AppFixture.behindLicence();
		FlightStatusMainPage page = Robolectric.buildActivity(FlightStatusMainPage.class).setup().get();
		List<String> opened = new ArrayList<>();
		for (int id : new int[] { R.id.navigation_timetable_button, R.id.navigation_flight_status_button, R.id.navigation_echeckin_button,
				R.id.navigation_myflight_button, R.id.navigation_more_button }) {
			// Every bottom-bar target is an explicit intent, so the component name is read without
			// the data-string fallback.
			AppFixture.press(page.findViewById(id));
			opened.add(shadowOf(page).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", ""));
		}
		assertEquals(Arrays.asList("TimeTableMainPage", "FlightStatusMainPage", "eCheckInMainPage", "MyFlightController", "MorePage"), opened);

		MorePage more = Robolectric.buildActivity(MorePage.class).setup().get();
		List<String> features = new ArrayList<>();
		for (Button button : buttons(more.findViewById(android.R.id.content))) {
			AppFixture.press(button);
			// getResultIntent holds More's last setResult, so it is read right after each press,
			// before the next press replaces it.
			Intent result = shadowOf(more).getResultIntent();
			// The page gets More's result under RESULT_OK, as it would on returning from MorePage,
			// and then starts the chosen feature. That start is read from the page, not from More.
			shadowOf(page).receiveResult(new Intent(page, MorePage.class), Activity.RESULT_OK, result);
			Intent intent = shadowOf(page).getNextStartedActivity();
			features.add(intent.getComponent() != null ? intent.getComponent().getShortClassName().replaceAll(".*\\.", "") : intent.getDataString());
		}
		assertEquals(Arrays.asList("PageBookingPortalController", "TimeTableMainPage", "FlightStatusMainPage", "eCheckInMainPage",
				"MyFlightController", more.getString(R.string.page_portal_item_travel_channel_url), "PageMemberServicesController",
				"BranchMainPage", "SystemMainPage", "eMenuMainPage", "market://details?id=com.miletra.eshopping", "loungeMainPage"), features);
		// The lounge page is built on its own to check its title, because above its start is only
		// seen as an intent.
		loungeMainPage lounge = Robolectric.buildActivity(loungeMainPage.class).setup().get();
		assertEquals(lounge.getString(R.string.lounge_title), AppFixture.text(lounge, R.id.navigation_titlebar_title));
	}

	/** The labels of the activity's shown buttons. */
	private static List<String> labels(Activity aActivity) {
		// Labels come in the order buttons() finds them, so the expected label lists follow Home's
		// layout order.
		List<String> labels = new ArrayList<>();
		for (Button button : buttons(aActivity.findViewById(android.R.id.content))) {
			labels.add(button.getText().toString());
		}
		return labels;
	}

	/** Home's Settings button, Language, then the language row at this index; Home comes back to the front. */
	private static SystemMainPage switchLanguage(ActivityController<Home> aHome, int aRow) {
		List<Button> buttons = buttons(aHome.get().findViewById(android.R.id.content));
		// The last visible button is Settings; each expected label list ends with it.
		AppFixture.press(buttons.get(buttons.size() - 1));
		// Home is paused before Settings opens and resumed after the language pick, so the label
		// checks read Home as it is after coming back to the front.
		aHome.pause();
		SystemMainPage settings = AppFixture.next(aHome.get(), SystemMainPage.class);
		AppFixture.click(settings, R.id.language_seetings);
		// The language is chosen by its row index in the list: the tests use 2 for Japanese and 1
		// for English.
		AppFixture.press(((ViewGroup) settings.findViewById(R.id.list)).getChildAt(aRow));
		aHome.resume();
		return settings;
	}

	@Test
	public void languageListKeepsFourRowsAfterComingBackFromBackground() throws Exception {
		AppFixture.behindLicence();
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		List<Button> buttons = buttons(home.findViewById(android.R.id.content));
		AppFixture.press(buttons.get(buttons.size() - 1));
		ActivityController<SystemMainPage> settings = AppFixture.started(home, SystemMainPage.class);
		AppFixture.click(settings.get(), R.id.language_seetings);
		// Pause, stop, restart, resume is the order an activity goes through when it is sent to
		// the background and brought back. The row count after it must still be four.
		settings.pause().stop().restart().resume();
		assertEquals(4, ((ViewGroup) settings.get().findViewById(R.id.list)).getChildCount());
	}

	@Test
	public void languagePageSwitchesLanguageAndDescriptionShows() throws Exception {
		AppFixture.behindLicence();
		ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
		SystemMainPage settings = switchLanguage(home, 2);
		assertEquals(4, ((ViewGroup) settings.findViewById(R.id.list)).getChildCount());
		// Row 2 sets the Japanese locale, the profile's user_i18n and the MyLanguage preference
		// together, and Settings finishes itself.
		assertEquals(Locale.JAPANESE, settings.getResources().getConfiguration().locale);
		assertEquals("ja", MemberProfileTable.loadMemberProfile(settings).getAsString("user_i18n"));
		assertEquals("ja", settings.getSharedPreferences("MyLanguage", 0).getString("language", ""));
		assertTrue(settings.isFinishing());
		// Eleven labels, because the promotion button is hidden outside zh-rTW.
		assertEquals(Arrays.asList("航空券予約", "時刻表", "運航状況", "マイトラベル", "オンラインチェックイン", "機内食予約", "免税品ショッピング",
				"会員サービス", "お問い合わせ", "トラベルチャンネル", "設定"), labels(home.get()));

		// The same Home controller is switched back with row 1, so both label lists come from one
		// Home instance.
		switchLanguage(home, 1);
		assertEquals(Arrays.asList("Book a flight", "Timetable", "Flight Status", "My Travel", "Online Check-in", "Meal Pre-order",
				"Duty-free Shopping", "Member Services", "Contact Us", "Travel Channel", "Settings"), labels(home.get()));

		// A fresh Settings page checks the description text separately from the language flow.
		SystemMainPage again = Robolectric.buildActivity(SystemMainPage.class).setup().get();
		AppFixture.click(again, R.id.system_description);
		assertTrue(AppFixture.shows(again, again.getString(R.string.system_description_text)));
	}
}
