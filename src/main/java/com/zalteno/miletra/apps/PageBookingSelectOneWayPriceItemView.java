/*
 * Shows one fare row of the one-way price list. The constructor inflates the item layout into this
 * horizontal, vertically centred LinearLayout and exposes its label, icon and button views as
 * public fields for the caller to fill. The fare object passed in is kept unchanged and returned
 * by getData.
 */
package com.zalteno.miletra.apps;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFareInfo;

public class PageBookingSelectOneWayPriceItemView extends LinearLayout
{
	public TextView groupLabel;
	public TextView priceLabel;
	public ImageButton icon;
	public Button priceButton;
	
	/**
	 * Set only in the constructor, so it stays the fare this row was built for.
	 */
	private CAOrderTicketFareInfo _data = null;
	
	public PageBookingSelectOneWayPriceItemView(Context aContext ,CAOrderTicketFareInfo aData) {
		super(aContext);
		
		_data = aData;
		
		LayoutInflater inflater = (LayoutInflater) aContext
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.app_booking_select_one_way_price_item, this);
		
		this.setOrientation(HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		
		groupLabel = (TextView) this.findViewById(R.id.group);
		priceLabel = (TextView) this.findViewById(R.id.price);
		icon = (ImageButton) this.findViewById(R.id.icon);
		priceButton = (Button) this.findViewById(R.id.price_info);
		
	}
	
	public CAOrderTicketFareInfo getData()
	{
		return _data;
	}

}
