package com.zalteno.miletra.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import com.miletra.cimobile.service.eMenuService;
import com.zalteno.app.AppLanguage;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5 of the meal pre-order: the terms page lists the terms of use. */
@RunWith(RobolectricTestRunner.class)
public class EMenuTermsTest {

	@Test
	public void termsPageListsTheTerms() throws Exception {
		eMenuMainPage emenu = EMenuSteps.open();
		AppFixture.click(emenu, R.id.emenu_note_button);
		AppFixture.page(emenu, PageEmenuNote.class);
		assertEquals(emenu.getString(R.string.emenu_note), AppFixture.text(emenu, R.id.navigation_titlebar_title));
		assertEquals("\n\n1. Meals can be pre-ordered up to 24 hours before departure."
				+ "\n\n2. One pre-ordered meal per passenger and flight; other meals are served on board as available."
				+ "\n\n3. A pre-order can be changed or cancelled until 24 hours before departure.", AppFixture.text(emenu, R.id.note));
	}

	/** The service has no terms in Japanese: the reply holds none, and only the failure is told. */
	@Test
	@SuppressWarnings("deprecation")
	public void aReplyWithoutTermsOnlyTellsTheFailure() throws Exception {
		eMenuMainPage emenu = EMenuSteps.open();
		// Japanese chosen as the app's language
		AppLanguage.setSystemLanguage(emenu, Locale.JAPANESE);
		assertEquals("J", eMenuService.getServiceLanguage(emenu));
		AppFixture.click(emenu, R.id.emenu_note_button);
		assertEquals(emenu.getString(R.string.service_error_connection_timeout), AppFixture.alert(emenu));
		AppFixture.waitFor("any further callback to run", () -> true);
		for (Fragment fragment : emenu.getFragmentManager().getFragments()) {
			assertTrue(fragment.getClass().getName(), !(fragment instanceof PageEmenuNote));
		}
	}
}
