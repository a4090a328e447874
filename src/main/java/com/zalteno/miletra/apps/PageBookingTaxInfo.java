/*
 * Lists the tax lines of each passenger type for a fare info object given through setFareInfoData.
 * onCreateView inflates the layout, finds the container and calls reloadData. For each passenger
 * type whose count in the shared booking instance is above zero, reloadData turns that fare's tax
 * details into strings and appends a titled block of numbered rows. setFareInfoData has to be
 * called before the view is created, or no blocks are added.
 */
package com.zalteno.miletra.apps;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFare;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFareInfo;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketInstance;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketTaxDetail;

import java.util.Vector;

public class PageBookingTaxInfo extends PageBooking implements View.OnClickListener{

	/**
	 * Null until setFareInfoData is called; reloadData adds nothing while it is null.
	 */
	CAOrderTicketFareInfo _fare_info_data = null;

	LinearLayout _taxes_info = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.mobile_booking_tax_info);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.app_booking_tax_info, container, false);
    	super.onCreate(savedInstanceState);
		_taxes_info = (LinearLayout)view.findViewById(R.id.taxes_info);
		reloadData();
        return view;
	}

	@Override
	public void onRefreshPage() {

	}

	@Override
	public void onRestorePage() {

	}

	@Override
	public void onPageClosed() {

	}

	@Override
	public void onClick(View aView) {

	}
	
	public void setFareInfoData(CAOrderTicketFareInfo aFareInfoData){
		_fare_info_data = aFareInfoData;
	}
	
	/**
	 * Each string is "description currency amount". The currency comes from the fare info as a
	 * whole, not from the detail, and the amount goes through formatPrice.
	 */
	private Vector<String> getDetail(CAOrderTicketFare aFare){
		Vector<String> detailes = new Vector<String>();
		int len = aFare.getDetailsSize();
		for(int k = 0 ; k < len ; k++){
			CAOrderTicketTaxDetail detail = aFare.getDetail(k);
			String detail_string = String.format("%s %s %s", detail.getDescription(), _fare_info_data.getCurrency(), formatPrice(detail.getAmount()));
			detailes.add(detail_string);
		}
		return detailes;
	}
	
	private void reloadData(){
		CAOrderTicketInstance instance_data = getDataInstance();
		// Both the booking instance and the fare info are required; if either is null the page
		// stays empty.
		if(null != instance_data && null != _fare_info_data){
			Vector<String> string_detail = null;
			// Blocks are appended in the order adult, child, infant, each only when its passenger
			// count is above zero.
			if (instance_data.getAdultCount() > 0){
				string_detail = getDetail(_fare_info_data.getAdultFare());
				addInfoView(getString(R.string.adult), string_detail);
			}
			if (instance_data.getChildCount() > 0){
				string_detail = getDetail(_fare_info_data.getChildFare());
				addInfoView(getString(R.string.child), string_detail);
			}
			if (instance_data.getInfantCount() > 0){
				string_detail = getDetail(_fare_info_data.getInfantFare());
				addInfoView(getString(R.string.infant), string_detail);
			}
		}
	}
	
	private void addInfoView(String aTitle, Vector<String> aDetailList){
		// Inflated without a parent and appended to _taxes_info at the end, so blocks stack in the
		// order they are added.
		LinearLayout view = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.app_booking_tax_info_item, null);
		TextView name = (TextView) view.findViewById(R.id.name);
		name.setText(aTitle);
		
		TableLayout detail_view = (TableLayout) view.findViewById(R.id.taxes_info);
		// Numbering starts at 1 and row ids are index + 1000, so the rows get 1001, 1002 and so
		// on; each block starts again at 1001.
		int index = 1;
		for (String detail : aDetailList) {
			TableRow row_view = new TableRow(getActivity());
			row_view.setId(index + 1000);
			
			TextView index_view = new TextView(getActivity());
			index_view.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			index_view.setText(String.format("%d. ", index));
			index_view.setTextColor(Color.BLACK);
			index_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			row_view.addView(index_view);
			
			TextView content_view = new TextView(getActivity());
			// Weight 1 lets the text cell take the row width left after the number cell, and
			// multi-line lets long descriptions wrap.
			TableRow.LayoutParams content_layout = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			content_layout.weight = 1;
			content_view.setLayoutParams(content_layout);
			content_view.setText(detail);
			content_view.setTextColor(Color.BLACK);
			content_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			content_view.setSingleLine(false);
			row_view.addView(content_view);
			
			detail_view.addView(row_view);
			
			index ++;
		}
		
		_taxes_info.addView(view);
	}
	
	

}
