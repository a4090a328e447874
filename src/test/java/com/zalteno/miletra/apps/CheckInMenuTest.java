/*
 * Robolectric test of the check-in menu opened from Home while logged out. It checks the welcome
 * text and what the menu's WebView posts, as kept by the PostRecordingWebView shadow. It also
 * checks that each of the six buttons starts the login activity for a result, and that the web
 * close button finishes the activity.
 */
package com.zalteno.miletra.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

/** The check-in menu from Home, its web check-in page and its six buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppFixture.PostRecordingWebView.class)
public class CheckInMenuTest {

	@Before
	public void setUp() throws Exception {
		CheckInKit.setUp();
	}

	@After
	public void tearDown() {
		CheckInKit.tearDown();
	}

	@Test
	public void menuShowsWebCheckInAndEachButtonLogsInFirst() throws Exception {
		ActivityController<eCheckInMainPage> controller = CheckInKit.openFromHome();
		eCheckInMainPage main = controller.get();
		assertEquals(main.getString(R.string.page_mobile_checkin_welcome), AppFixture.text(main, R.id.welcome_label));
		WebView web = main.findViewById(R.id.checkin_web);
		AppFixture.PostRecordingWebView shadow = Shadow.extract(web);
		// The shadow keeps the URL and form data of the WebView's post.
		assertEquals("http://mobile.airline.example/app_mobile_redirect/mobile_app_langset.aspx", shadow.postedUrl);
		assertEquals("langset=en-US&func=5", shadow.postedData);

		int[] buttons = { R.id.check_in_button, R.id.cancel_check_in_button, R.id.change_seat_button, R.id.mobile_booking_button,
				R.id.flight_info_button, R.id.pax_info_button };
		// Request codes run 1 to 6 in the array's order; the menu later uses them to open the page
		// of the button that asked.
		for (int i = 0; i < buttons.length; i++) {
			AppFixture.click(main, buttons[i]);
			// getNextStartedActivityForResult takes the intent off the queue, so each pass reads
			// the one its own click started.
			ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(eCheckInLoginPage.class.getName(), login.intent.getComponent().getClassName());
			assertEquals(i + 1, login.requestCode);
		}
		AppFixture.click(main, R.id.web_viewclose);
		assertTrue(main.isFinishing());
	}
}
