package com.zalteno.miletra.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	@Test
	public void firstStartShowsNoticeThenHome() throws Exception {
		AppFixture.behindLicence();
		CILaunch launch = Robolectric.buildActivity(CILaunch.class).setup().get();
		AppNoticeMainPage notice = AppFixture.next(launch, AppNoticeMainPage.class);
		TextView terms = notice.findViewById(R.id.notice);
		assertTrue(terms.getText().toString().startsWith("Privacy and security terms"));
		AppFixture.click(notice, R.id.navigation_titlebar_right_button);
		Home home = AppFixture.next(notice, Home.class);
		assertEquals("1.0", AppFixture.text(home, R.id.version));
	}
}
