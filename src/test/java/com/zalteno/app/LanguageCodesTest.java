package com.zalteno.app;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The language codes sent to the web services follow the device locale.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LanguageCodesTest {

	@Test
	public void codesFollowTheLocale() {
		// qualifiers, then the codes of Type1, Type2 and Type4 and the system code
		String[][] cases = {
				{ "zh-rTW", "C", "zh-TW", "CH", "zh_TW" },
				{ "zh-rCN", "S", "zh-TW", "GB", "zh_CN" },
				{ "ja-rJP", "J", "ja-JP", "JP", "ja" },
				{ "en-rGB", "E", "en-US", "EN", "en_US" } };
		for (String[] c : cases) {
			RuntimeEnvironment.setQualifiers(c[0]);
			Application app = RuntimeEnvironment.getApplication();
			String got = AppLanguage.getLanguageCodeType1(app) + " " + AppLanguage.getLanguageCodeType2(app) + " "
					+ AppLanguage.getLanguageCodeType4(app) + " " + AppLanguage.getSystemLanguageCode(app);
			assertEquals(c[0], c[1] + " " + c[2] + " " + c[3] + " " + c[4], got);
		}
	}
}
