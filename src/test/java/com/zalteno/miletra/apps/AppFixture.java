package com.zalteno.miletra.apps;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import backend.BackendServer;

import com.zalteno.app.AppStorage;
import com.zalteno.cps.AppService;
import com.zalteno.database.AppDatabase;
import com.zalteno.database.MemberProfileTable;
import com.zalteno.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * What the host does for the app under Robolectric: the back-end replacement on this machine, the stored member
 * profile a registration leaves (the licensed step runs no further here), the real AppService's binder.
 */
public class AppFixture {

	private static BackendServer _backend;

	/** The back-end replacement, started once on a free port; the app's requests reach it through cimobile.server. */
	public static synchronized BackendServer backend() throws IOException {
		if (_backend == null) {
			_backend = new BackendServer(new File("stubs/data")).start(0);
		}
		System.setProperty("cimobile.server", _backend.baseUrl());
		return _backend;
	}

	/** The app's database copied from raw and a member profile stored as a registration stores it. */
	public static void seedProfile(String aLanguage) {
		Application app = RuntimeEnvironment.getApplication();
		// a process just started: no station tables kept in memory by an earlier test
		try {
			java.lang.reflect.Field runtime = com.miletra.cimobile.database.RuntimeDatabase.class.getDeclaredField("_instance");
			runtime.setAccessible(true);
			runtime.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		File root = AppStorage.getAppDataRootPath(app);
		root.mkdirs();
		FileUtil.saveFile(app.getResources().openRawResource(R.raw.app_database), AppStorage.getAppDatabasePath(app));
		ContentValues profile = new ContentValues();
		profile.put("user_name", "A1B2C3D4E5F60718293A4B5C6D7E8F90");
		profile.put("device_id", "A1B2C3D4E5F60718293A4B5C6D7E8F90");
		profile.put("user_password", "pw");
		profile.put("user_license", "lic");
		profile.put("created_date", "2026-12-01 10:00:00");
		for (String empty : new String[] { "card_no", "card_file", "chin_name", "first_name", "last_name", "nation_code",
				"id_no", "passport_no", "taiwan_no", "country_code", "country_address", "return_flag", "updated_date" }) {
			profile.put(empty, "");
		}
		profile.put("user_identity", "0");
		profile.put("user_i18n", aLanguage);
		MemberProfileTable table = new MemberProfileTable(app);
		table.saveMemberProfile(app, profile);
		table.close();
	}

	/** Stores rows in a table the way a download stores them (AppDatabase.saveAllData), the table made when missing. */
	public static void seedTable(String aTable, String[] aColumns, Object[]... aRows) throws JSONException {
		Application app = RuntimeEnvironment.getApplication();
		JSONArray rows = new JSONArray();
		for (Object[] values : aRows) {
			JSONObject row = new JSONObject();
			for (int i = 0; i < aColumns.length; ++i) {
				row.put(aColumns[i], values[i]);
			}
			rows.put(row);
		}
		AppDatabase db = new AppDatabase(app);
		assertTrue(db.saveAllData(app, rows, aTable));
		db.close();
	}

	/** Registers the real AppService's binder as the host's part, so each page's bind gets it. */
	public static AppService bindService() {
		Application app = RuntimeEnvironment.getApplication();
		StopServiceTimers.stopLast();
		AppService service = Robolectric.setupService(AppService.class);
		// its timer and its network listener outlive the test's folders; the runner ends the service with the test
		System.getProperties().put(StopServiceTimers.KEY, (Runnable) service::onDestroy);
		// bound when a page first connects, as the platform binds it (after the launcher's first-run set-up)
		AppService.LocalBinder binder = service.new LocalBinder() {
			private boolean _bound = false;

			@Override
			public AppService getService() {
				if (!_bound) {
					_bound = true;
					service.onBind(new Intent(app, AppService.class));
				}
				return super.getService();
			}
		};
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppService.class), binder);
		return service;
	}

	/** Records the form post a WebView is asked to send (Robolectric's WebView drops it). */
	@Implements(WebView.class)
	public static class PostRecordingWebView extends ShadowWebView {
		public String postedUrl;
		public String postedData;

		@Implementation
		protected void postUrl(String aUrl, byte[] aPostData) {
			postedUrl = aUrl;
			postedData = new String(aPostData, StandardCharsets.UTF_8);
		}
	}

	public static PostRecordingWebView web(WebView aWebView) {
		return (PostRecordingWebView) Shadow.extract(aWebView);
	}

	/** Seeds the profile (English), binds the service and starts the back-end replacement. */
	public static BackendServer behindLicence() throws IOException {
		// the device's WebView is a current one (Robolectric's reports the old WebKit 534.30 that the pages refuse)
		RoboWebSettings.setDefaultUserAgentOverride("Mozilla/5.0 (Linux; Android 15) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0 Mobile Safari/537.36");
		seedProfile("en_US");
		bindService();
		return backend();
	}

	/** Runs the main looper until the condition holds; fails after 20 s. */
	public static void waitFor(String aWhat, BooleanSupplier aCondition) {
		long end = System.currentTimeMillis() + 20000;
		while (!aCondition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + aWhat);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The intent with which an activity started this class, waited for. */
	public static Intent startedIntent(Activity aFrom, Class<?> aClass) {
		Intent[] intent = new Intent[1];
		waitFor(aClass.getSimpleName() + " to start", () -> {
			Intent started = shadowOf(aFrom).getNextStartedActivity();
			if (started != null && started.getComponent() != null && started.getComponent().getClassName().equals(aClass.getName())) {
				intent[0] = started;
			}
			return intent[0] != null;
		});
		return intent[0];
	}

	/** The activity that an activity started next, built and shown; its controller, to pause and resume it. */
	public static <T extends Activity> ActivityController<T> started(Activity aFrom, Class<T> aClass) {
		return Robolectric.buildActivity(aClass, startedIntent(aFrom, aClass)).setup();
	}

	/** The activity that an activity started next, built and shown. */
	public static <T extends Activity> T next(Activity aFrom, Class<T> aClass) {
		return started(aFrom, aClass).get();
	}

	/** The page (fragment) of this class shown on top of the activity's navigation stack, waited for. */
	@SuppressWarnings({ "unchecked", "deprecation" })
	public static <T extends android.app.Fragment> T page(Activity aActivity, Class<T> aClass) {
		Object[] found = new Object[1];
		waitFor(aClass.getSimpleName() + " to show", () -> {
			found[0] = null;
			for (android.app.Fragment f : aActivity.getFragmentManager().getFragments()) {
				if (aClass.isInstance(f) && f.isAdded() && !f.isHidden() && f.getView() != null) {
					found[0] = f;
				}
			}
			return found[0] != null;
		});
		return (T) found[0];
	}

	/** The texts of each row of the page's list (row views made by its adapter), joined by " | " per row. */
	public static java.util.List<String> rows(android.app.Fragment aPage) {
		android.widget.ListView list = aPage.getView().findViewById(R.id.list_view);
		android.widget.ListAdapter adapter = list.getAdapter();
		java.util.List<String> rows = new java.util.ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(texts(adapter.getView(i, null, list)));
		}
		return rows;
	}

	/** The shown texts of a view and its children, joined by " | ". */
	public static String texts(View aView) {
		if (aView.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (aView instanceof TextView) {
			return ((TextView) aView).getText().toString();
		}
		StringBuilder text = new StringBuilder();
		if (aView instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) aView).getChildCount(); i++) {
				String child = texts(((android.view.ViewGroup) aView).getChildAt(i));
				if (child.length() > 0) {
					text.append(text.length() > 0 ? " | " : "").append(child);
				}
			}
		}
		return text.toString();
	}

	/** Clicks a view the way a person does. */
	public static void click(Activity aActivity, int aId) {
		View view = aActivity.findViewById(aId);
		if (view == null) {
			fail("no view " + aActivity.getResources().getResourceEntryName(aId));
		}
		press(view);
	}

	/** Presses the shown button (or text) that bears this label, as a person finds it on the screen. */
	public static void pressLabel(Activity aActivity, int aStringId) {
		View view = labelled(aActivity.getWindow().getDecorView(), aActivity.getString(aStringId));
		if (view == null) {
			fail("no shown label " + aActivity.getString(aStringId));
		}
		press(view);
	}

	/** The shown TextView of this view or its children that bears this text, or null. */
	public static View labelled(View aView, String aLabel) {
		return textViews(aView).stream().filter(text -> text.isShown() && text.getText().toString().equals(aLabel)).findFirst().orElse(null);
	}

	/** The TextViews (buttons among them) of this view and its children, in the order they are laid out in. */
	public static java.util.List<TextView> textViews(View aView) {
		java.util.List<TextView> found = new java.util.ArrayList<>();
		if (aView instanceof TextView) {
			found.add((TextView) aView);
		} else if (aView instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) aView).getChildCount(); i++) {
				found.addAll(textViews(((android.view.ViewGroup) aView).getChildAt(i)));
			}
		}
		return found;
	}

	/** Taps the middle of a shown view with a finger: the touch goes down the window's views to whichever takes it. */
	public static void tap(View aView) {
		assertTrue("tapped a view that is not shown: " + aView, aView.isShown());
		int[] at = new int[2];
		aView.getLocationInWindow(at);
		float x = at[0] + aView.getWidth() / 2f, y = at[1] + aView.getHeight() / 2f;
		long now = android.os.SystemClock.uptimeMillis();
		aView.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		aView.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a view the way a person does: only a view that is shown can be pressed. */
	public static void press(View aView) {
		assertTrue("pressed a view that is not shown: " + aView, aView.isShown());
		aView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The row view that a list shows at this position, scrolled into view as a person scrolls. */
	public static View shownRow(android.widget.AbsListView aList, int aPosition) {
		if (aPosition < aList.getFirstVisiblePosition() || aPosition > aList.getLastVisiblePosition()) {
			aList.setSelection(aPosition);
			waitFor("row " + aPosition + " to show", () -> aList.getChildAt(aPosition - aList.getFirstVisiblePosition()) != null);
		}
		return aList.getChildAt(aPosition - aList.getFirstVisiblePosition());
	}

	/** Presses a row of a list the way a person does: only a row that is shown can be pressed. */
	public static void pressRow(android.widget.AbsListView aList, int aPosition) {
		View row = shownRow(aList, aPosition);
		assertTrue("pressed a row that is not shown: " + aPosition, row != null && row.isShown());
		aList.performItemClick(row, aPosition, aList.getItemIdAtPosition(aPosition));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message of the alert the app's AppDialogManager shows, waited for. */
	@SuppressWarnings("deprecation")
	public static String alert(Activity aActivity) {
		waitFor("an alert", () -> aActivity.getFragmentManager().findFragmentByTag("AlertDialog") != null
				&& aActivity.getFragmentManager().findFragmentByTag("AlertDialog").getView() != null);
		return ((TextView) aActivity.getFragmentManager().findFragmentByTag("AlertDialog").getView().findViewById(R.id.message_label)).getText().toString();
	}

	/** Taps a button (R.id.done_button or R.id.cancel_button) of the alert shown. */
	@SuppressWarnings("deprecation")
	public static void alertClick(Activity aActivity, int aButtonId) {
		alert(aActivity);
		press(aActivity.getFragmentManager().findFragmentByTag("AlertDialog").getView().findViewById(aButtonId));
	}

	/** Whether a shown TextView of the activity holds this text. */
	public static boolean shows(Activity aActivity, String aText) {
		return shows(aActivity.getWindow().getDecorView(), aText);
	}

	public static boolean shows(View aView, String aText) {
		return textViews(aView).stream().anyMatch(text -> text.isShown() && text.getText().toString().contains(aText));
	}

	public static String text(Activity aActivity, int aId) {
		return ((TextView) aActivity.findViewById(aId)).getText().toString();
	}
}
