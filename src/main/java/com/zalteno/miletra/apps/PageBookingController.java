/*
 * Chooses the first booking page for this navigation activity from the integer "SEARCH_METHOD"
 * intent extra and pushes it as the root page, handing it the serialized CAOrderTicketInstance
 * from the same intent. Every lifecycle override calls the matching Callback method before
 * delegating to the superclass.
 */
package com.zalteno.miletra.apps;

import android.os.Bundle;

import com.miletra.cimobile.service.PayPalService;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketInstance;

public class PageBookingController extends CANavigationController {
	@Override
	protected int getContentViewLayout() {
		return R.layout.navigation_controller_page;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Callback.onCreate(this);
		super.onCreate(savedInstanceState);
		PayPalService.constructInstance(this);
		// The extra defaults to -1 when absent. 0 opens departure-flight selection, 1 one-way
		// price selection and 2 the elasticity page, and each gets the intent's order instance.
		// Any other value matches no case and leaves page null when pushPage runs.
		int seatch_method = getIntent().getIntExtra("SEARCH_METHOD",-1);
		PageBooking page=null;
		switch(seatch_method){
		case 0:
			page = new PageBookingSelectDeparturePlane();
			page.setDataInstance((CAOrderTicketInstance)getIntent().getSerializableExtra("CAOrderTicketInstance"));
			break;
		case 1:
			page=new PageBookingSelectOneWayPrice();
			page.setDataInstance((CAOrderTicketInstance)getIntent().getSerializableExtra("CAOrderTicketInstance"));
			break;
		case 2:
			page=new PageBookingSelectElasticity();
			page.setDataInstance((CAOrderTicketInstance)getIntent().getSerializableExtra("CAOrderTicketInstance"));
			break;
		}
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
