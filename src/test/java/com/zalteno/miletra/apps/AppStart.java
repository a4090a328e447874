/*
 * Walks the app once from its launcher through the notice page to Home, printing each screen's
 * texts instead of asserting them; each next screen is built from the intent the one before
 * started, so the steps run in this order.
 */
package com.zalteno.miletra.apps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (mvn -B test -Dtest=AppStart): the back-end replacement and the app from CILaunch in
 * Robolectric, behind the licence, printing what each screen shows. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// This runs before the launcher is built, so the stored profile, the service binder and
		// the server address are in place when it sets up.
		BackendServer backend = AppFixture.behindLicence();
		System.out.println("back-end replacement at " + backend.baseUrl());
		CILaunch launch = Robolectric.buildActivity(CILaunch.class).setup().get();
		System.out.println("[CILaunch] " + launch.getString(R.string.alert_message_loging));
		AppNoticeMainPage notice = AppFixture.next(launch, AppNoticeMainPage.class);
		System.out.println("[" + AppFixture.text(notice, R.id.navigation_titlebar_title) + "]\n" + AppFixture.text(notice, R.id.notice));
		System.out.println("(tap " + ((TextView) notice.findViewById(R.id.navigation_titlebar_right_button).findViewById(R.id.text)).getText() + ")");
		AppFixture.click(notice, R.id.navigation_titlebar_right_button);
		Home home = AppFixture.next(notice, Home.class);
		System.out.println("[Home]");
		print(home.findViewById(android.R.id.content));
	}

	/**
	 * A shown TextView prints indented and a Button prints in brackets, so a button labelled OK
	 * prints as [OK]; groups are walked child by child.
	 */
	private static void print(View aView) {
		if (aView instanceof TextView && aView.isShown()) {
			System.out.println((aView instanceof Button ? "  [" : "  ") + ((TextView) aView).getText() + (aView instanceof Button ? "]" : ""));
		} else if (aView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++) {
				print(((ViewGroup) aView).getChildAt(i));
			}
		}
	}
}
