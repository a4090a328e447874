/*
 * Shows the summary of a finished booking. onCreateView inflates app_booking_completed, and
 * reloadData fills three sections from getDataInstance: the booking reference and ticket numbers,
 * the passenger, contact and card lines with the total price, and one block per flight segment,
 * departures before returns. onStart shows a success message. The back key and the missing-ticket
 * alert both return to the portal through popToPortal.
 */
package com.zalteno.miletra.apps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miletra.cimobile.utils.DebugLogger;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFlightData;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFlightPart;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketInstance;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketMemberInfo;

public class PageBookingCompleted extends PageBooking
{
    public static final String TAG = "PageBookingCompleted";

    @Override
    public void onStart()
    {
        super.onStart();
        // The success alert is shown on every onStart, so it appears again when the page becomes
        // visible after being stopped.
        this.getDialogManager().alertConfirmMessage(getString(R.string.mobile_booking_success_message));
    }
    
    /**
     * Called when the activity has detected the user's press of the back key.
     */
    @Override
    public void onBackPressed()
    {
        // Back skips any intermediate booking pages and returns straight to the portal.
        onPageBack();
    }

    public void onPageBack()
    {
        popToPortal();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setTitle(R.string.pay_successufully);

        DebugLogger.println(TAG, "[onCreate] finish.");
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, 
        ViewGroup container,
        Bundle savedInstanceState)
    {
        View view = inflater.inflate(
                R.layout.app_booking_completed,
                container,
                false);
        
        super.onCreate(savedInstanceState);

        // Any Throwable from loading is logged, and the view is still returned, filled only up to
        // the point of failure.
        try
        {
            reloadData(view);
        }
        catch (Throwable aThrowable)
        {
            DebugLogger.println(TAG, aThrowable);
        }
        
        DebugLogger.println(TAG, "[onCreateView] finish.");

        return view;
    }
    
    private void loadMemberInfo(View aRoot)
    {
    	// Both labels must exist and the data instance must be non-null; otherwise nothing is
    	// written.
    	TextView member_info_label = (TextView) aRoot.findViewById(R.id.member_info_list);
    	if(member_info_label != null)
    	{
    		TextView total_price_label = (TextView) aRoot.findViewById(R.id.total_price);
    		if(total_price_label != null)
    		{
    			CAOrderTicketInstance data = getDataInstance();
    			if(data != null)
    			{
    				StringBuilder buffer = new StringBuilder();
    				
    				int len = data.getMemberInfosSize();
    				for(int i=0; i<len; i++)
    				{
    					CAOrderTicketMemberInfo member_info = data.getMemberInfo(i);
    					// A newline goes only between entries, e.g. two passengers give "label:L1
    					// F1\nlabel:L2 F2" with no trailing newline.
    					if(buffer.length() > 0)
    						buffer.append("\n");
    					buffer.append(String.format("%s:%s %s", 
    							getString(R.string.passenger_name), member_info.getLastName(), member_info.getFirstName()));
    				}
    				
    				// Email and phone come only from the first passenger; with zero passengers
    				// both lines are omitted.
    				CAOrderTicketMemberInfo first_member = null;
    				if(data.getMemberInfosSize() > 0)
    					first_member = data.getMemberInfo(0);
    				
    				if(first_member != null)
    				{
    					if(buffer.length() > 0)
    						buffer.append("\n");
    					buffer.append(String.format("%s:%s", 
    							getString(R.string.email), first_member.getEmail()));
    					
    					if(buffer.length() > 0)
    						buffer.append("\n");
    					buffer.append(String.format("%s:%s", 
    							getString(R.string.mobile_booking_mobile_phone), first_member.getCallPhone()));
    				}    			
    					
    				// getCardInfo() is dereferenced without a check, so the data must carry card
    				// info; the card line appears only for a non-empty number.
    				String  card_number = data.getCardInfo().getNumber();
    				if(card_number != null && card_number.length() > 0)
    				{
    					if(buffer.length() > 0)
    						buffer.append("\n");
    					buffer.append(String.format("%s:%s", 
    							getString(R.string.mobile_booking_credit_card_number), data.getCardInfo().getNumber()));	
    				}
    					
    				member_info_label.setText(buffer.toString());
    				total_price_label.setText(String.format("%s:%s", 
    						getString(R.string.total_price), formatPrice(data.getTotalAmount())));
    			}
    		}
    	}
    }
    
    public void loadFlightData(View aRoot)
    {
    	LinearLayout list = (LinearLayout) aRoot.findViewById(R.id.flight_info_list);
    	if(list != null)
    	{
    		// Clearing first lets reloadData run again without duplicating segment blocks.
    		list.removeAllViews();
    		
    		CAOrderTicketInstance data = getDataInstance();
    		if(data != null)
    		{
    			CAOrderTicketFlightData flight_data;
    			// index keeps counting across the departure and return loops, so a divider
    			// precedes every block but the first. For example, two departure parts and one
    			// return part give indexes 0, 1 and 2, and two dividers.
    			int i, j, len, len2, index = 0;
     			for(i=0, len = data.getDepartureFlightsSize(); i<len; i++)
    			{
    				flight_data = data.getDepartureFlight(i);
    				for(j=0, len2 = flight_data.getPartsSize(); j<len2; j++)
    				{
    					addflightItemView(list, flight_data.getPart(j), index++);
    				}
    			}    		
     			
    			for(i=0, len = data.getReturnFlightsSize(); i<len; i++)
    			{
    				flight_data = data.getReturnFlight(i);
    				for(j=0, len2 = flight_data.getPartsSize(); j<len2; j++)
    				{
    					addflightItemView(list, flight_data.getPart(j), index++);
    				}
    			}
    		}
    	}
    }
    
    private void addflightItemView(LinearLayout parentView, CAOrderTicketFlightPart aPart, int index)
    {   	 
    	// Passing parentView as the root attaches the inflated divider directly to the list.
    	if(index > 0)
    		getActivity().getLayoutInflater().inflate(R.layout.dash_line_divider, parentView);
    	
    	// Inflated without a parent and then added, so the block is appended after any divider
    	// just attached.
    	LinearLayout block = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.app_booking_pay_confirm_item, null);
    	block.setOrientation(LinearLayout.VERTICAL);
    	parentView.addView(block);
    		
    	TextView location_label = (TextView) block.findViewById(R.id.location);
    	TextView detail_label = (TextView) block.findViewById(R.id.detail);
    	
		String departure_airport_code = aPart.getDepartureAirportCode();
		String arrival_airport_code = aPart.getArrivalAirportCode();
		
		String location = 
				new StringBuilder(getString(R.string.page_flight_area_from))
				.append(":")
				.append(formatStringFromAirportCode(departure_airport_code))
				.append("\n")
				.append(getString(R.string.page_flight_area_to))
				.append(":")
				.append(formatStringFromAirportCode(arrival_airport_code))
				.toString();
		location_label.setText(location);
		
    	String operate_by = aPart.getOperateBy();
    	// An empty or null operator falls back to the carrier value.
    	if(operate_by == null || operate_by.length() == 0)
    		operate_by = aPart.getCarrier();
    	
    	String stopover = aPart.getStopOver();
    	// An empty or null stopover shows the no-vias text; otherwise the code is formatted
    	// through formatStringFromAirportCode.
    	if(stopover == null || stopover.length() == 0)
    		stopover = getString(R.string.page_flight_route_no_vias);
    	else  
    		stopover = formatStringFromAirportCode(stopover);
    	
    	// Passenger count and cabin come from the booking as a whole, so every segment block
    	// repeats the same values.
    	String detail =
    			new StringBuilder(getString(R.string.passenger))
    			.append(":")
    			.append(getPassengerCountString()) 			
    			.append("\n")
    			.append(getString(R.string.departure_flight_number))
    			.append(":")
    			.append(aPart.getCarrier())
    			.append("\n")
    			.append(getString(R.string.flight_operating_by))
    			.append(":")
    			.append(operate_by)
    			.append("\n")
    			.append(getString(R.string.departure_and_arrival_time))
    			.append(":")
    			.append(String.format("%s %s", aPart.getDepartureTime(), aPart.getArrivalTime()))
    			.append("\n")
    			.append(getString(R.string.page_flight_route_flight_duration))
    			.append(":")
    			.append(aPart.getTravel())
    			.append("\n")
    			.append(getString(R.string.stop_over))
    			.append(":")
    			.append(stopover)
    			.append("\n")
    			.append(getString(R.string.cabin))
    			.append(":")
    			.append(getCabin())
    			.append("\n")
    			.append(getString(R.string.aircraft))
    			.append(":")
    			.append(aPart.getCraft())
    			.toString();
        detail_label.setText(detail);
    }
    
    public void loadTicketInfo(View aRoot)
    {
        TextView ticket_info = (TextView) aRoot.findViewById(R.id.ticket_info_list);
        if(ticket_info != null)
        {
        	CAOrderTicketInstance data = getDataInstance();
        	// Only the first ticket number is checked for being non-empty; later entries are
        	// printed as they are.
        	if(data != null && 
        			data.getTicketNumbersSize() != 0 && 
        			data.getTicketNumber(0) != null &&
        			data.getTicketNumber(0).length() != 0)
        	{
	        	StringBuilder info_buffer = new StringBuilder();
	        	// The booking reference is read from the card info's PNR, not from the ticket
	        	// list.
	        	info_buffer.append(String.format("%s:%s", 
	        			getString(R.string.booking_ref_no), data.getCardInfo().getPnr()));
	        	String ticket_number_title = getString(R.string.Ticket_Number);
	        	int len = data.getTicketNumbersSize();
	        	for(int i=0; i<len; i++)
	        	{
	        		// Each ticket number goes on its own line, after the ticket-number title.
	        		info_buffer.append(String.format("\n%s:%s", 
	        				ticket_number_title, data.getTicketNumber(i)));
	        	}
	        	ticket_info.setText(info_buffer.toString());
        	}
        	else
        	{
    			// Without ticket numbers a timeout message is shown, and its action returns to the
    			// portal.
    			getDialogManager().alertConfirmMessage(getString(R.string.timeout_msg), new Runnable()
    	    	{
					@Override
					public void run() 
					{
						popToPortal();
					}
    	    	});
        	}
        }
    }

    public void reloadData(View aRoot)
    {
        // Ticket info loads first, and its missing-data alert does not stop the member and flight
        // sections from being filled.
        DebugLogger.println(TAG, "loadTicketInfo");
        loadTicketInfo(aRoot);

        DebugLogger.println(TAG, "loadMemberInfo");
        loadMemberInfo(aRoot);
        
        DebugLogger.println(TAG, "loadFlightData");
        loadFlightData(aRoot);
    }
}
