/*
 * Starts every activity listed in the app's manifest under Robolectric and checks that each shows
 * at least one view in its content area. AppFixture.behindLicence() runs first, and service type
 * and category rows are seeded before any activity starts. Three activities get the extras or data
 * their intents carry, and the others get a bare intent. A failing activity is named in the
 * assertion message.
 */
package com.zalteno.miletra.apps;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.miletra.cimobile.branch.BranchMap;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every activity of the manifest starts from its intent and shows its layout, so a missing view or resource fails. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesInflateTest {

	@Test
	@SuppressWarnings("unchecked")
	public void everyManifestActivityInflatesItsLayout() throws Exception {
		AppFixture.behindLicence();
		android.app.Application app = RuntimeEnvironment.getApplication();
		// the promotion portal's service rows, as a registration stores them
		AppFixture.seedTable("cimobile_service_type", new String[] { "service_id", "service_code", "service_name" }, new Object[] { "S1", "CIPRM", "Promotions" });
		AppFixture.seedTable("cimobile_service_category", new String[] { "service_id", "category_code", "category_name", "category_memo", "category_sort" },
				new Object[] { "S1", "CIPRM100", "Offers", "", 1 });
		ActivityInfo[] activities = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// The count guard proves the manifest was actually read; an empty activity list would
		// otherwise pass the loop untested.
		assertTrue(activities.length > 20);
		for (ActivityInfo info : activities) {
			// Manifest names are fully qualified class names, so Class.forName loads each one, and
			// the cast takes every entry as an Activity subclass.
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
			Intent intent = new Intent(app, type);
			if (type == BranchMap.class) {
				intent.putExtra("taipei", R.string.page_contact_us_detail_address_location_taipei);
			} else if (type == PageBookingController.class) {
				// PageBookingController is given search method 0 and a fresh CAOrderTicketInstance
				// under the keys it is started with.
				intent.putExtra("SEARCH_METHOD", 0).putExtra("CAOrderTicketInstance", new CAOrderTicketInstance());
			} else if (type.getName().endsWith("OpenFileActivity")) {
				// OpenFileActivity is matched by name suffix and given a PDF file URI together
				// with its MIME type.
				intent.setDataAndType(android.net.Uri.parse("file:///tmp/pass.pdf"), "application/pdf");
			}
			// setup() drives the activity through create, start, resume and visible, so its layout
			// is inflated before the content check.
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			ViewGroup content = activity.findViewById(android.R.id.content);
			assertTrue(info.name + " shows nothing", content.getChildCount() > 0);
		}
	}
}
