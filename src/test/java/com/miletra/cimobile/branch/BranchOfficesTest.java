/*
 * Drives the contact-us pages under Robolectric, opened both from Home and from the More page,
 * against branch tables seeded in the local database. One test checks a city page built from
 * resources, its call intent, the map marker and camera, and the foreign offices list built from
 * the seeded rows. The other test checks that the foreign list is empty when no download was
 * recorded. Helpers seed the tables, drain the main looper and read back the list rows.
 */
package com.miletra.cimobile.branch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.zalteno.miletra.apps.AppFixture;
import com.zalteno.miletra.apps.Home;
import com.zalteno.miletra.apps.MorePage;
import com.zalteno.miletra.apps.PageMemberServicesController;
import com.zalteno.miletra.apps.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BranchOfficesTest {

	/**
	 * Seeds three branch categories and five offices, then sets the datasync flag
	 * branch_downloaded. The rows are given out of sort order, Taiwan is category type 1 and
	 * office O4 has language ja, so the expected list checks sorting, the type filter and the
	 * language filter together.
	 */
	static void seedBranchDownload() throws Exception {
		AppFixture.seedTable("cimobile_branch_category", new String[] { "branch_id", "branch_name", "branch_type", "branch_sort" },
				new Object[] { "B1", "Japan", 2, 2 },
				new Object[] { "B2", "United States", 2, 1 },
				new Object[] { "B3", "Taiwan", 1, 0 });
		String[] office = { "office_id", "branch_id", "office_name", "office_address", "office_tel_1", "office_tel_2", "office_sort", "android_i18n" };
		AppFixture.seedTable("cimobile_branch_office", office,
				new Object[] { "O2", "B1", "Osaka Office", "2-1 Example, Osaka", "+81-6-5550-0102", "+81-6-5550-0103", 2, "en_US" },
				new Object[] { "O1", "B1", "Tokyo Office", "1-1 Example, Tokyo", "+81-3-5550-0101", "", 1, "en_US" },
				new Object[] { "O3", "B2", "Los Angeles Office", "100 Example Blvd, Los Angeles", "+1-310-555-0100", "", 1, "en_US" },
				new Object[] { "O4", "B1", "Tokyo (ja)", "Tokyo", "+81-3-5550-0101", "", 1, "ja" },
				new Object[] { "O5", "B3", "Taipei Office", "Taipei", "+886-2-5550-0100", "", 1, "en_US" });
		RuntimeEnvironment.getApplication().getSharedPreferences("datasync", 0).edit().putBoolean("branch_downloaded", true).commit();
	}

	/**
	 * Runs every task posted to the main looper, so a page change from a back press has landed
	 * before the next assertion.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The rows the foreign offices list shows: a header's branch name or an office's name. */
	static List<String> rows(Activity aActivity) {
		ListView list = aActivity.findViewById(R.id.select_list);
		List<String> names = new ArrayList<String>();
		// A list with no adapter yields an empty result instead of failing; the no-download test
		// relies on this.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); ++i) {
			View row = list.getAdapter().getView(i, null, list);
			// A row with a branch_name view is taken as a header and shown in brackets. Any other
			// row is read as an office through office_name.
			TextView header = row.findViewById(R.id.branch_name);
			names.add(header != null ? "[" + header.getText() + "]" : ((TextView) row.findViewById(R.id.office_name)).getText().toString());
		}
		return names;
	}

	@Test
	public void branchOfficesFromHome() throws Exception {
		AppFixture.behindLicence();
		seedBranchDownload();

		Home home = Robolectric.buildActivity(Home.class).setup().get();
		AppFixture.pressLabel(home, R.string.home_contact_us);
		BranchMainPage main = AppFixture.next(home, BranchMainPage.class);
		assertEquals("Contact Us", AppFixture.text(main, R.id.navigation_titlebar_title));

		// a city page from resources; its phone calls out
		AppFixture.click(main, R.id.kaohsiung);
		// The title, address and phone of the Kaohsiung page all come from string resources, not
		// from the seeded tables.
		assertEquals(main.getString(R.string.kaohsiung), AppFixture.text(main, R.id.navigation_titlebar_title));
		assertEquals(main.getString(R.string.page_contact_us_detail_address_kaohsiung), AppFixture.text(main, R.id.contact_us_detailed_address));
		assertEquals(main.getString(R.string.page_contact_us_detailed_phone6), AppFixture.text(main, R.id.contact_us_detailed_phone));
		assertTrue(((ImageView) main.findViewById(R.id.contact_us_detailed_map)).getDrawable() != null);
		AppFixture.click(main, R.id.contact_us_detailed_phone);
		// Tapping the phone starts ACTION_CALL with the separate call_phone6 dial string, not the
		// displayed phone6 text.
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + main.getString(R.string.page_contact_us_detailed_call_phone6), call.getDataString());

		// the map page: the office's marker and the camera on it
		AppFixture.click(main, R.id.contact_us_detailed_button);
		BranchMap map_page = AppFixture.next(main, BranchMap.class);
		GoogleMap map = ((MapFragment) map_page.getFragmentManager().findFragmentById(R.id.map)).getMap();
		// The expected position is parsed from the resource's "lat,lng" text. The map page must
		// mark this point and centre on it at zoom 15.
		String[] location = main.getString(R.string.page_contact_us_detail_address_location_kaohsiung).split(",");
		LatLng office = new LatLng(Double.parseDouble(location[0]), Double.parseDouble(location[1]));
		assertEquals(1, map.getMarkers().size());
		assertEquals(office, map.getMarkers().get(0).getPosition());
		assertEquals(office, map.getCamera().getTarget());
		assertEquals(15f, map.getCamera().getZoom(), 0f);

		// the foreign offices of category type 2 in the app's language, by branch then office order
		main.onBackPressed();
		idle();
		assertEquals("Contact Us", AppFixture.text(main, R.id.navigation_titlebar_title));
		AppFixture.click(main, R.id.navigation_titlebar_right_button);
		BranchForeignPage foreign = AppFixture.next(main, BranchForeignPage.class);
		assertEquals("Overseas", AppFixture.text(foreign, R.id.navigation_titlebar_title));
		// United States (sort 1) comes before Japan (sort 2). Within Japan, Tokyo (sort 1) comes
		// before Osaka (sort 2). Taiwan (type 1) and the ja row O4 are not shown.
		assertEquals(List.of("[United States]", "Los Angeles Office", "[Japan]", "Tokyo Office", "Osaka Office"), rows(foreign));
		ListView list = foreign.findViewById(R.id.select_list);
		// Tokyo's second phone is empty, so its view is hidden. Osaka has one, and tapping it
		// dials that number.
		View tokyo = AppFixture.shownRow(list, 3);
		assertEquals(View.GONE, tokyo.findViewById(R.id.office_tel_2).getVisibility());
		View osaka = AppFixture.shownRow(list, 4);
		assertEquals("+81-6-5550-0103", ((TextView) osaka.findViewById(R.id.office_tel_2)).getText().toString());
		AppFixture.press(osaka.findViewById(R.id.office_tel_2));
		call = shadowOf(foreign).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+81-6-5550-0103", call.getDataString());
	}

	@Test
	public void moreOpensBranchBeforeAnyDownload() throws Exception {
		AppFixture.behindLicence();

		Home home = Robolectric.buildActivity(Home.class).setup().get();
		AppFixture.pressLabel(home, R.string.home_member_service);
		PageMemberServicesController members = AppFixture.next(home, PageMemberServicesController.class);
		AppFixture.click(members, R.id.navigation_more_button);
		MorePage more = AppFixture.next(members, MorePage.class);
		AppFixture.click(more, R.id.contact_us_button);
		// The More page returns its choice as a result. The test feeds that result back to the
		// member services page by hand, and that page then opens the branch page.
		shadowOf(members).receiveResult(new Intent(members, MorePage.class), Activity.RESULT_OK, shadowOf(more).getResultIntent());
		BranchMainPage main = AppFixture.next(members, BranchMainPage.class);

		// no table was downloaded: the foreign offices page opens with an empty list
		AppFixture.click(main, R.id.navigation_titlebar_right_button);
		BranchForeignPage foreign = AppFixture.next(main, BranchForeignPage.class);
		assertEquals(List.of(), rows(foreign));
	}
}
