/*
 * Compound layout that lists the price breakdown for an order. It shows one row per passenger with
 * name, discounted amount, tax and subtotal, followed by a total line with the currency. The
 * booking page passed in is used only to format amounts. Data arrives through setData, and rows
 * are appended to the list container, so calling it again adds rows after those already shown.
 */
package com.zalteno.miletra.apps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.miletra.order_ticket_objs.CAOrderTicketInstance;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketMemberInfo;

public class PriceInfoView extends LinearLayout {
	public PriceInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	    initial(context);
	}
    
    public PriceInfoView(Context context) {  
        super(context);  
        initial(context);
    }
    
    private void 
    initial(Context aContext) {
    	// Inflates the price info layout into this view itself, so its children are found with
    	// this view's findViewById.
    	LayoutInflater inflater = (LayoutInflater)aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	inflater.inflate(R.layout.app_booking_price_info_view, this);
    	this.setOrientation(VERTICAL);
    }
    
    private void
    reloadData(PageBooking aInstance, CAOrderTicketInstance aData) {
    	// memberinfo list    	
    	ViewGroup price_info_block = (ViewGroup)this.findViewById(R.id.price_info_list);
    	// If the layout has no price list container, neither the rows nor the total are filled.
    	if (price_info_block!=null) {
    		LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		
    		int len = aData.getMemberInfosSize();
    		for(int i=0;i<len;i++) {
    			CAOrderTicketMemberInfo member_info = aData.getMemberInfo(i);
    			LinearLayout  price_info = new LinearLayout(this.getContext());
    			inflater.inflate(R.layout.app_booking_select_payment_item,price_info);
    			price_info.setOrientation(VERTICAL);
    			// Rows are striped: even indexes (0, 2, ...) get an opaque grey background and odd
    			// ones are fully transparent.
    			price_info.setBackgroundColor(((i % 2 == 0)? 0xffe0e0e0:0x00000000));
    			
    			TextView pax_name_label = (TextView)price_info.findViewById(R.id.pax_name);
    			// The name is shown last name first, then the first name, separated by a space.
    			pax_name_label.setText(String.format("%s %s",member_info.getLastName(),member_info.getFirstName()));
    			
    			TextView discount_label = (TextView)price_info.findViewById(R.id.discount);
    			discount_label.setText(aInstance.formatPrice(member_info.getAfterDiscount()));
    			
    			TextView tax_label = (TextView)price_info.findViewById(R.id.tax);
    			tax_label.setText(aInstance.formatPrice(member_info.getTax()));
    			
    			TextView subtotal_label = (TextView)price_info.findViewById(R.id.subtotal);
    			subtotal_label.setText(aInstance.formatPrice(member_info.getSubTotal()));
    			price_info_block.addView(price_info);
    		}
    	
    		TextView total_price_label = (TextView)this.findViewById(R.id.total_price);
    		if (total_price_label!=null) {
				// Builds the total label, then the currency code in parentheses, then a colon and
				// the formatted total amount.
				total_price_label.setText(String.format("%s(%s):%s",
					this.getContext().getString(R.string.total_price),
					aData.getCurrency(),
					aInstance.formatPrice(aData.getTotalAmount()))
				);    		
    		}
    	}
    }
    
    public void
    setData(PageBooking aInstance, CAOrderTicketInstance aData) {
    	reloadData(aInstance, aData);
    }
}
