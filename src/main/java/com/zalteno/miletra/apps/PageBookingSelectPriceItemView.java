/*
 * A horizontal, vertically centred row that inflates its price layout and exposes the price label,
 * icon button and price-info button as public fields for the caller to fill in and wire up.
 */
package com.zalteno.miletra.apps;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PageBookingSelectPriceItemView extends LinearLayout {

	public TextView priceLabel;
	public ImageButton icon;
	public Button priceButton;
	
	public PageBookingSelectPriceItemView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.app_booking_select_price_item, this);
		
		// Orientation and gravity apply to the children already inflated into this layout.
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		priceLabel = (TextView)findViewById(R.id.price);
		icon = (ImageButton)findViewById(R.id.icon);
		priceButton = (Button)findViewById(R.id.price_info);
	}

}
