/*
 * Navigation screen using the shared navigation layout; after the base class wires the bar
 * buttons, onCreate pushes a new TimeTableSelectPage as its only page.
 */
package com.zalteno.miletra.apps;

import android.os.Bundle;

public class ContactUsPageController extends CANavigationController {
	
	@Override
	protected int getContentViewLayout() {
		return R.layout.navigation_controller_page;
	}

	/* (non-Javadoc)
	 * @see com.zalteno.app.AppNavigationControllerPage#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TimeTableSelectPage page = new TimeTableSelectPage();
		
		pushPage(page);
	}

}
