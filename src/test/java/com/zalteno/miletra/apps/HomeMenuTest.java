package com.zalteno.miletra.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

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
import org.robolectric.annotation.Config;

/** Home's buttons, the bottom bar and the More page, and the settings pages. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

	/** What each started intent opens: the activity's simple name, or the action's data. */
	private static List<String> clickAll(Activity aActivity, List<Button> aButtons) {
		List<String> opened = new ArrayList<>();
		for (Button button : aButtons) {
			AppFixture.press(button);
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(aActivity).getNextStartedActivity();
			opened.add(intent.getComponent() != null ? intent.getComponent().getShortClassName().replaceAll(".*\\.", "") : intent.getDataString());
		}
		return opened;
	}

	private static List<Button> buttons(View aView, List<Button> aFound) {
		if (aView instanceof Button && aView.getVisibility() == View.VISIBLE) {
			aFound.add((Button) aView);
		} else if (aView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++) {
				buttons(((ViewGroup) aView).getChildAt(i), aFound);
			}
		}
		return aFound;
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void everyHomeButtonOpensItsScreen() throws Exception {
		AppFixture.behindLicence();
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// the promotion and branch tables are there, as a download leaves them
		home.getSharedPreferences("datasync", 0).edit().putBoolean("promotion_downloaded", true).putBoolean("branch_downloaded", true).commit();
		assertEquals(View.VISIBLE, home.findViewById(R.id.promotion).getVisibility());
		List<String> opened = clickAll(home, buttons(home.findViewById(android.R.id.content), new ArrayList<>()));
		assertEquals(Arrays.asList("PromotionMainPage", "PageBookingPortalController", "TimeTableMainPage", "FlightStatusMainPage",
				"MyFlightController", "eCheckInMainPage", "eMenuMainPage", "market://details?id=com.miletra.eshopping",
				"PageMemberServicesController", "BranchMainPage", home.getString(R.string.page_portal_item_travel_channel_url),
				"SystemMainPage"), opened);
	}

	@Test
	public void promotionIsHiddenOutsideTaiwanAndADownloadWithoutLicenceIsRefused() throws Exception {
		AppFixture.behindLicence();
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		assertEquals(View.GONE, home.findViewById(R.id.promotion).getVisibility());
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
			AppFixture.press(page.findViewById(id));
			opened.add(shadowOf(page).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", ""));
		}
		assertEquals(Arrays.asList("TimeTableMainPage", "FlightStatusMainPage", "eCheckInMainPage", "MyFlightController", "MorePage"), opened);

		MorePage more = Robolectric.buildActivity(MorePage.class).setup().get();
		List<String> features = new ArrayList<>();
		for (Button button : buttons(more.findViewById(android.R.id.content), new ArrayList<>())) {
			AppFixture.press(button);
			Intent result = shadowOf(more).getResultIntent();
			shadowOf(page).receiveResult(new Intent(page, MorePage.class), Activity.RESULT_OK, result);
			Intent intent = shadowOf(page).getNextStartedActivity();
			features.add(intent.getComponent() != null ? intent.getComponent().getShortClassName().replaceAll(".*\\.", "") : intent.getDataString());
		}
		assertEquals(Arrays.asList("PageBookingPortalController", "TimeTableMainPage", "FlightStatusMainPage", "eCheckInMainPage",
				"MyFlightController", more.getString(R.string.page_portal_item_travel_channel_url), "PageMemberServicesController",
				"BranchMainPage", "SystemMainPage", "eMenuMainPage", "market://details?id=com.miletra.eshopping", "loungeMainPage"), features);
		loungeMainPage lounge = Robolectric.buildActivity(loungeMainPage.class).setup().get();
		assertEquals(lounge.getString(R.string.lounge_title), AppFixture.text(lounge, R.id.navigation_titlebar_title));
	}

	@Test
	public void languagePageSwitchesLanguageAndDescriptionShows() throws Exception {
		AppFixture.behindLicence();
		SystemMainPage settings = Robolectric.buildActivity(SystemMainPage.class).setup().get();
		AppFixture.click(settings, R.id.language_seetings);
		ViewGroup list = settings.findViewById(R.id.list);
		assertEquals(4, list.getChildCount());
		AppFixture.press(list.getChildAt(2));
		assertEquals(Locale.JAPANESE, settings.getResources().getConfiguration().locale);
		assertEquals("ja", MemberProfileTable.loadMemberProfile(settings).getAsString("user_i18n"));
		assertEquals("ja", settings.getSharedPreferences("MyLanguage", 0).getString("language", ""));
		assertTrue(settings.isFinishing());

		SystemMainPage again = Robolectric.buildActivity(SystemMainPage.class).setup().get();
		AppFixture.click(again, R.id.system_description);
		assertTrue(AppFixture.shows(again, again.getString(R.string.system_description_text)));
	}
}
