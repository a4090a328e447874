/*
 * Activity that hosts the login flow in the shared navigation-controller layout and pushes
 * eCheckInLoginInputPage as its first page when created. Each lifecycle override calls the
 * matching Callback hook before calling super.
 */
package com.zalteno.miletra.apps;

import android.os.Bundle;

import com.syletix.apm.common.android.adk.Callback;

public class eCheckInLoginPage extends CANavigationController {

	@Override
    protected int getContentViewLayout() {
		return R.layout.navigation_controller_page;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Callback.onCreate runs before super.onCreate, in the same order used by the other
		// lifecycle hooks here.
		Callback.onCreate(this);
		super.onCreate(savedInstanceState);
        // The input page is pushed after super.onCreate, once the controller's layout is set up.
        eCheckInLoginInputPage page = new eCheckInLoginInputPage();
        pushPage(page);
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
