/*
 * Activity that hosts the system settings navigation stack. It uses the navigation controller
 * layout and pushes the portal page as its first page on creation. Each lifecycle override reports
 * the event through Callback before calling the superclass.
 */
package com.zalteno.miletra.apps;

import android.os.Bundle;

import com.syletix.apm.common.android.adk.Callback;

public class SystemMainPage extends CANavigationController {
	
	@Override
	protected int 
	getContentViewLayout() {
		return R.layout.navigation_controller_page;
	}
	
	@Override
	protected void 
	onCreate(Bundle savedInstanceState) {
		Callback.onCreate(this);
		super.onCreate(savedInstanceState);
		// The portal page is pushed only after super.onCreate has run, which makes it the first
		// page on the stack.
		this.pushPage(new SystemPortalPage());
	}
	
	// --------------------------------------------------------
	// Implementation for super class public methods.
	// --------------------------------------------------------
	@Override
	public void
	onPause() {
		Callback.onPause(this);
		super.onPause();
	}
	
	@Override
	public void
	onPostCreate(Bundle bundle) {
		Callback.onPostCreate(this);
		super.onPostCreate(bundle);
	}
	
	@Override
	public void
	onPostResume() {
		Callback.onPostResume(this);
		super.onPostResume();
	}
	
	@Override
	public void
	onRestart() {
		Callback.onRestart(this);
		super.onRestart();
	}
	
	@Override
	public void
	onResume() {
		Callback.onResume(this);
		super.onResume();
	}
	
	@Override
	public void
	onStart() {
		Callback.onStart(this);
		super.onStart();
	}
	
	@Override
	public void
	onStop() {
		Callback.onStop(this);
		super.onStop();
	}
}
