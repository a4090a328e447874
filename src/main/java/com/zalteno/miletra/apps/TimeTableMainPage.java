/*
 * Hosts the timetable pages as a navigation stack. On creation it reads a temporary WebView's user
 * agent: if it contains "534.30", a warning is shown whose action finishes the activity; otherwise
 * TimeTableSelectPage is pushed as the first page. Each lifecycle override reports the event to
 * Callback before calling super.
 */
package com.zalteno.miletra.apps;

import android.os.Bundle;
import android.webkit.WebView;

import com.elnetec.apm.uem.mobile.android.ElnetecUEM;
import com.syletix.apm.common.android.adk.Callback;

public class TimeTableMainPage extends CANavigationController {
	@Override
	protected int getContentViewLayout() {
		return R.layout.navigation_controller_page;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Callback.onCreate(this);
		super.onCreate(savedInstanceState);
		WebView testwebv = new WebView(getApplicationContext());
		ElnetecUEM.registerWebView(testwebv);
		String AgentString = testwebv.getSettings().getUserAgentString();
		// The WebView is needed only for its user-agent string, so it is destroyed right after
		// that string is read.
		testwebv.destroy();
		// WebKit 534.30 is not supported
		if (AgentString.contains("534.30")) {

			getDialogManager().alertWarnningMessage(
					getString(R.string.alert_message_webviewversion),
					new Runnable() {

						@Override
						public void run() {
							TimeTableMainPage.this.finish();
						}
					});

		} else {

			TimeTableSelectPage page = new TimeTableSelectPage();
			pushPage(page);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// finish runs after super, so pressing back closes the whole activity.
		finish();
	}

	@Override
	public void onPause() {
		Callback.onPause(this);
		super.onPause();
	}

	@Override
	public void onPostCreate(Bundle bundle) {
		Callback.onPostCreate(this);
		super.onPostCreate(bundle);
	}

	@Override
	public void onPostResume() {
		Callback.onPostResume(this);
		super.onPostResume();
	}

	@Override
	public void onRestart() {
		Callback.onRestart(this);
		super.onRestart();
	}

	@Override
	public void onResume() {
		Callback.onResume(this);
		super.onResume();
	}

	@Override
	public void onStart() {
		Callback.onStart(this);
		super.onStart();
	}

	@Override
	public void onStop() {
		Callback.onStop(this);
		super.onStop();
	}
}
