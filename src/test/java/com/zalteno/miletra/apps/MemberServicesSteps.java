package com.zalteno.miletra.apps;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zalteno.dialog.AlertDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Steps through the member services pages as a person does, for the member services tests. */
class MemberServicesSteps {

	/** Home, then its member service button: the member services menu. */
	static PageMemberServicesController openFromHome() throws Exception {
		AppFixture.behindLicence();
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		AppFixture.pressLabel(home, R.string.home_member_service);
		PageMemberServicesController controller = AppFixture.next(home, PageMemberServicesController.class);
		AppFixture.waitFor("the menu", () -> top(controller) instanceof PageMemberServices);
		return controller;
	}

	/** The page on top of the navigation stack (added and shown). */
	static Fragment top(Activity aActivity) {
		Fragment top = null;
		for (Fragment fragment : aActivity.getFragmentManager().getFragments()) {
			if (fragment instanceof PageMemberServicesBase && fragment.isAdded() && !fragment.isHidden()) {
				top = fragment;
			}
		}
		return top;
	}

	/** Waits for the page of this class to be on top. */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T waitForPage(Activity aActivity, Class<T> aClass) {
		AppFixture.waitFor(aClass.getSimpleName(), () -> aClass.isInstance(top(aActivity)));
		return (T) top(aActivity);
	}

	/** Types into a field of the page on top (pages below keep their views, with the same ids). */
	static void type(Activity aActivity, int aId, String aText) {
		Fragment top = top(aActivity);
		EditText field = (EditText) (top != null ? top.getView().findViewById(aId) : aActivity.findViewById(aId));
		field.getText().replace(0, field.getText().length(), aText);
	}

	/** Clicks the title bar's right button (search, OK, log in, log out). */
	static void clickRight(Activity aActivity) {
		AppFixture.click(aActivity, R.id.navigation_titlebar_right_button);
	}

	/** Waits for an alert and gives its message. */
	static String alert(Activity aActivity) {
		AppFixture.waitFor("an alert", () -> alertFragment(aActivity) != null && alertFragment(aActivity).getView() != null);
		return ((TextView) alertFragment(aActivity).getView().findViewById(R.id.message_label)).getText().toString();
	}

	/** Taps the alert's done button. */
	static void closeAlert(Activity aActivity) {
		alert(aActivity);
		AppFixture.press(alertFragment(aActivity).getView().findViewById(R.id.done_button));
		AppFixture.waitFor("the alert to close", () -> alertFragment(aActivity) == null);
	}

	private static AlertDialogFragment alertFragment(Activity aActivity) {
		for (Fragment fragment : aActivity.getFragmentManager().getFragments()) {
			if (fragment instanceof AlertDialogFragment && fragment.isAdded()) {
				return (AlertDialogFragment) fragment;
			}
		}
		return null;
	}

	/** The rows of a confirm page, each "title: content". */
	static List<String> rows(Activity aActivity) {
		List<String> rows = new ArrayList<>();
		ViewGroup container = top(aActivity).getView().findViewById(R.id.container);
		for (int i = 0; i < container.getChildCount(); i++) {
			View row = container.getChildAt(i);
			TextView title = row.findViewById(R.id.title);
			if (title != null) {
				rows.add(title.getText() + ": " + ((TextView) row.findViewById(R.id.content)).getText());
			}
		}
		return rows;
	}

	/** Mileage row of the menu: the login page it opens. */
	static PageMemberServicesLogin openLogin(PageMemberServicesController aController) {
		AppFixture.click(aController, R.id.inquire_mileage);
		return AppFixture.next(aController, PageMemberServicesLogin.class);
	}

	/** Fills the login page, taps log in and hands its result back to the menu, as the system does. */
	static void logIn(PageMemberServicesController aController, PageMemberServicesLogin aLogin, String aCard, String aPassword, boolean aSave) {
		type(aLogin, R.id.cardnumber, aCard);
		type(aLogin, R.id.password, aPassword);
		CheckBox save = aLogin.findViewById(R.id.save);
		if (save.isChecked() != aSave) {
			AppFixture.press(save);
		}
		clickRight(aLogin);
		AppFixture.waitFor("the login to finish", aLogin::isFinishing);
		ShadowActivity login = shadowOf(aLogin);
		ShadowActivity.IntentForResult started = shadowOf(aController).getNextStartedActivityForResult();
		assertNotNull(started);
		shadowOf(aController).receiveResult(started.intent, login.getResultCode(), login.getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
