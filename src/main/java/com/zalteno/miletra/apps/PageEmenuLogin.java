/*
 * Collects a booking number and a first and last name, and sends them to eMenuService.GetPaxPnr.
 * On success it hands navigation to the flight selection page, carrying the same action value. The
 * input fields are looked up in onStart, so onClick, which runs from the title bar's OK item,
 * relies on the page having started. A progress dialog covers the request, and cancelling the
 * dialog cancels the request.
 */
package com.zalteno.miletra.apps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.miletra.cimobile.model.eMenuPaxInfo;
import com.miletra.cimobile.service.eMenuService;
import com.zalteno.app.AppBarButtonItem;
import com.zalteno.app.AppNavigationPage;
import com.zalteno.util.Util;

public class PageEmenuLogin extends AppNavigationPage {

	private EditText _booking_first = null;
	private EditText _booking_last = null;
	private EditText _booking_num = null;
	@SuppressWarnings("unused")
	private eMenuPaxInfo _pax_info_node = null;
	
	/**
	 * Passed unchanged to PageEmenuSelectFlight; PageEmenuMain sets 0 for meal reservation and 1
	 * for order detail.
	 */
	public int action = 0;
	
	@Override
	protected void onTitlebarRightItemClicked(String aItemId) {
		super.onTitlebarRightItemClicked(aItemId);
		
		onClick();
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppBarButtonItem right_item = new AppBarButtonItem();
		right_item.id = "next";
		right_item.textStringId = R.string.command_ok;
		setTitlebarRightItem(right_item);
		setTitle(R.string.emenu_title);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_emenu_login, container, false);        
        return view;
    }
	
	@Override
	public void onStart() {
		super.onStart();
		// Looked up through the activity once the view from onCreateView is attached.
		_booking_num = (EditText) getActivity().findViewById(R.id.et_booking_number);
		_booking_first = (EditText) getActivity().findViewById(R.id.et_first_name);
		_booking_last = (EditText) getActivity().findViewById(R.id.et_last_name);
	}

	public void onClick(){
		Util.hideKeyboard((ViewGroup)getView(), getActivity());
		// All three inputs are trimmed and upper-cased, so " ab12cd " is sent as "AB12CD".
		final String pax_booking_num = _booking_num.getText().toString().trim().toUpperCase();
		final String pax_booking_last = _booking_last.getText().toString().trim().toUpperCase();
		final String pax_booking_first = _booking_first.getText().toString().trim().toUpperCase();
		getDialogManager().showProgressDialog(getString(R.string.alert_message_loging), true, new Runnable(){
			public void run() {
				eMenuService.getInstance().cancelGetPaxPnr();
			}
		});
		eMenuService.getInstance().GetPaxPnr(getActivity(), pax_booking_num, 
				pax_booking_first, pax_booking_last, new eMenuService.Listener() {
			@Override
			public void onSucceed(Object aResult) {
				PageEmenuSelectFlight page = new PageEmenuSelectFlight();
				page.action = action;
				getNavigationController().popAndPushPage(PageEmenuLogin.class, page);
				getDialogManager().hideProgressDialog();
			}
			@Override
			public void onFailed(int aErrorCode, String aErrorMessage) {
				// On failure the dialog is closed and the service's message is shown as an error
				// alert.
				getDialogManager().hideProgressDialog();
				getDialogManager().alertErrorMessage(aErrorMessage);
			}
		});
	}
}
