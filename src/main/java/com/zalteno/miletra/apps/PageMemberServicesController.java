/*
 * Activity that hosts the member-services pages inside a navigation layout and pushes a
 * `PageMemberServices` as its first page. Each lifecycle override calls the matching `Callback`
 * hook before the superclass method.
 */
package com.zalteno.miletra.apps;

import android.os.Bundle;

import com.syletix.apm.common.android.adk.Callback;

public class PageMemberServicesController extends CANavigationController {

	@Override
	protected int getContentViewLayout() {
		return R.layout.navigation_controller_page;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Callback.onCreate(this);
		super.onCreate(savedInstanceState);
		
		// Pushed after `super.onCreate`, once the controller and its layout exist.
		PageMemberServices page = new PageMemberServices();
		this.pushPage(page);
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
