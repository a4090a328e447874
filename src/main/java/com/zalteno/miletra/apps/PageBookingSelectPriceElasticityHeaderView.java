/*
 * A vertical list row that inflates its header layout and shows a single title line; the
 * price-elasticity page uses it for both the departure and return section headers.
 */
package com.zalteno.miletra.apps;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PageBookingSelectPriceElasticityHeaderView extends LinearLayout {
	private TextView _title_label;
	
	public PageBookingSelectPriceElasticityHeaderView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.app_booking_select_price_elasticity_header_view, this);
		_title_label = (TextView)findViewById(R.id.title);
	}
	
	public void setTitle(String aTitle) {
		// Skips the update if the layout has no title view.
		if (_title_label != null) {
			_title_label.setText(aTitle);
		}
	}
}
