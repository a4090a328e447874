/*
 * A vertical list row showing one flight: a title with a radio-style icon, a route line and a
 * multi-line detail text. Both constructors inflate the same layout and bind the three text views;
 * the second also sets the initial radio state. The setters only write text, so the owning adapter
 * must call each of them on every bind.
 */
package com.zalteno.miletra.apps;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PageBookingSelectPriceElasticityItemView extends LinearLayout {
	private TextView _title_label;
	private TextView _location_label;
	private TextView _detail_label;
	
	public PageBookingSelectPriceElasticityItemView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.app_booking_select_price_elasticity_item_view, this);
		_title_label = (TextView)findViewById(R.id.title);
		_location_label = (TextView)findViewById(R.id.location);
		_detail_label = (TextView)findViewById(R.id.detail);
	}

	public PageBookingSelectPriceElasticityItemView(Context context, boolean is_selected) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.app_booking_select_price_elasticity_item_view, this);
		_title_label = (TextView)findViewById(R.id.title);
		_location_label = (TextView)findViewById(R.id.location);
		_detail_label = (TextView)findViewById(R.id.detail);
		// Must come after the labels are bound, since it draws on the title view.
		setIsSelected(is_selected);
	}
	
	/**
	 * Shows selection as the title's left drawable, swapping between the enabled and disabled
	 * radio images. Unlike the text setters, it does not check for a missing title view.
	 */
	public void setIsSelected(boolean is_selected) {
		if (is_selected) {
			_title_label.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_enabled, 0, 0, 0);
		} else {
			_title_label.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_disabled, 0, 0, 0);
		}
	}
	
	public void setTitle(String aTitle) {
		if (_title_label != null) {
			_title_label.setText(aTitle);
		}
	}
	
	public void setLocation(String aLocation) {
		if (_location_label != null) {
			_location_label.setText(aLocation);
		}
	}
	
	public void setDetail(String aDetail) {
		if (_detail_label != null) {
			_detail_label.setText(aDetail);
		}
	}
}
