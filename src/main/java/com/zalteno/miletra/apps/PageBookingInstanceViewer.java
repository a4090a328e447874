/*
 * Shows a read-only summary of the page's order instance. The title and the ticket and price
 * sections depend on whether the order has passenger member infos. onCreateView inflates the
 * layout and fills three areas in turn: passenger text, the price view, and one item per flight
 * segment. Any exception while filling is caught and printed, so the inflated view is still
 * returned.
 */
package com.zalteno.miletra.apps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miletra.cimobile.database.RuntimeDatabase;
import com.miletra.cimobile.utils.DebugLogger;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFlightData;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFlightPart;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketInstance;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketMemberInfo;

public class PageBookingInstanceViewer extends PageBooking{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CAOrderTicketInstance data = getDataInstance();
		// Any member info means passengers are booked, giving the ticket-information title; a null
		// or empty order gets the booking-info title.
		if (data != null && data.getMemberInfosSize() >0)
			setTitle(getString(R.string.ticket_information));
		else
			setTitle(getString(R.string.booking_info));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.app_booking_instance_viewer, container, false);
		super.onCreate(savedInstanceState);
		
		try{
			DebugLogger.println("PageBookingSelectPayment page open data:"+this.getDataInstance());
			reloadData(view);
		}
		catch(Throwable t){
			t.printStackTrace();
		}
		
		return view;
	}

	/**
	 * Left empty: the content is only built in onCreateView from the current data instance.
	 */
	@Override
	public void onRestorePage() {
	}
	
	public void reloadData(View aRoot) {
		reloadTicketInfo(aRoot);
		reloadMemberInfo(aRoot);
		reloadFlightInfo(aRoot);
	}
	
	void reloadTicketInfo(View aRoot) {
		CAOrderTicketInstance data = getDataInstance();
		// A null order or one without members skips this section, and both labels keep the
		// visibility set in the layout.
		if(data != null && data.getMemberInfosSize() != 0) {
			TextView ticket_number_label = (TextView) aRoot.findViewById(R.id.ticket_number_label);
			if(ticket_number_label != null) {
				ticket_number_label.setVisibility(View.VISIBLE);
				String ticket_number_title = new StringBuilder(getString(R.string.passenger_information)).append(":").append(getTicketString()).toString();
				ticket_number_label.setText(ticket_number_title);
			}
			
			TextView passenger_info_label = (TextView) aRoot.findViewById(R.id.passenger_info_label);
			if(passenger_info_label !=null){
				passenger_info_label.setVisibility(View.VISIBLE);
				
				DebugLogger.println("member info count:" + data.getMemberInfosSize());
				StringBuilder builder = new StringBuilder();

				// One line per member as "label:LAST FIRST", newline-separated. For two members
				// that gives two name lines, and the email and phone lines below make four in all.
				int len = data.getMemberInfosSize();
				for(int i=0; i<len; i++){
					CAOrderTicketMemberInfo member_info = data.getMemberInfo(i);
					if(builder.length()>0)
						builder.append("\n");
					builder.append(String.format("%s:%s %s", 
							getString(R.string.passenger_name), member_info.getLastName(), member_info.getFirstName()));
				} 
				
				// Contact details come from the first member only, as one email line and one
				// mobile-phone line.
				CAOrderTicketMemberInfo first_member = null;
				if (data.getMemberInfosSize() > 0)
					first_member = data.getMemberInfo(0);
				
				if(first_member != null) {
					if (builder.length()>0)
						builder.append("\n");
					
					builder.append(String.format("%s:%s", 
							getString(R.string.email), 
							first_member.getEmail()));
					
					if (builder.length()>0)
						builder.append("\n");
					builder.append(String.format("%s:%s", 
							getString(R.string.mobile_booking_mobile_phone), 
							first_member.getCallPhone()));
				}
					
				DebugLogger.println("passenger_infos:"+builder);
				passenger_info_label.setText(builder);
			}
		}
	}
	
	private void reloadMemberInfo(View aRoot) {
		CAOrderTicketInstance data = getDataInstance();
		if (data != null) {
			PriceInfoView price_info_view = (PriceInfoView)aRoot.findViewById(R.id.price_info_view);
			if(price_info_view!=null){
				// The price breakdown is shown only when there are passengers and hidden (GONE)
				// otherwise.
				if (data.getMemberInfosSize()>0) {
					price_info_view.setVisibility(View.VISIBLE);
					price_info_view.setData(this, getDataInstance());
				}
				else {
					price_info_view.setVisibility(View.GONE);
				}
			}
		}
	}
	
	private void addFlightItem(ViewGroup contentView, CAOrderTicketFlightPart aData, boolean isReturn) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// With a root and no attach flag, inflate adds the new item to contentView, so the item is
		// fetched as its last child.
		inflater.inflate(R.layout.app_booking_instance_viewer_item, contentView);
		ViewGroup item_view = (ViewGroup)contentView.getChildAt(contentView.getChildCount()-1);
		
		TextView flight_date = (TextView)item_view.findViewById(R.id.flight_date);
		// isReturn only switches the date label between return date and departure date.
		String departure_label = (isReturn) ? getString(R.string.return_date) : getString(R.string.departure_date);
		flight_date.setText(String.format("%s:%s", departure_label, aData.getDepartureDate()));
		
		TextView flight_location = (TextView)item_view.findViewById(R.id.flight_location);
		flight_location.setText(String.format("%s - %s", 
				RuntimeDatabase.getInstance(getActivity()).getTimetableStnTable().getStnName(aData.getDepartureAirportCode()),
				RuntimeDatabase.getInstance(getActivity()).getTimetableStnTable().getStnName(aData.getArrivalAirportCode())));
		
		
		
		// This second setText replaces the station-table names set just above with
		// formatStringFromAirportCode output, and it is the text left on the label.
		flight_location.setText(String.format("%s - %s", 
				formatStringFromAirportCode(aData.getDepartureAirportCode()), 
				formatStringFromAirportCode(aData.getArrivalAirportCode())));
		
		
		TextView passenger = (TextView)item_view.findViewById(R.id.passenger);
		passenger.setText(getPassengerCountString());
		
		TextView carrier = (TextView)item_view.findViewById(R.id.carrier);
		carrier.setText(aData.getCarrier());
		
		TextView departure_and_arrival_time = (TextView)item_view.findViewById(R.id.departure_and_arrival_time);
		departure_and_arrival_time.setText(String.format("%s - %s", aData.getDepartureTime(), aData.getArrivalTime()));
		
		TextView flight_time = (TextView)item_view.findViewById(R.id.flight_time);
		flight_time.setText(aData.getTravel());
		
		TextView aircraft = (TextView)item_view.findViewById(R.id.aircraft);
		aircraft.setText(aData.getCraft());
		
		TextView cabin = (TextView)item_view.findViewById(R.id.cabin);
		cabin.setText(getCabin());
		
		TextView stopover = (TextView)item_view.findViewById(R.id.stopover);
		stopover.setText(getStopOverString(aData.getStopOver()));
	}
	
	private void reloadFlightInfo(View aRoot) {
		LinearLayout flight_info = (LinearLayout)aRoot.findViewById(R.id.order_info);
		if (flight_info != null){
			CAOrderTicketInstance data = getDataInstance();
			if (data != null) {
				// Only the first departure flight and the first return flight are shown. Each of
				// their parts becomes one item, and return items are appended after all departure
				// items.
				if (data.getDepartureFlightsSize() > 0) {
					CAOrderTicketFlightData info = data.getDepartureFlight(0);
					int len = info.getPartsSize();
					for(int i=0; i<len; i++) {
						addFlightItem(flight_info, info.getPart(i), false);
					}
				}
				if (data.getReturnFlightsSize() > 0) {
					CAOrderTicketFlightData info = data.getReturnFlight(0);
					int len = info.getPartsSize();
					for(int i=0; i<len; i++) {
						addFlightItem(flight_info, info.getPart(i), true);
					}
				}
			}
		}
	}
	
	/**
	 * Empty, like onRestorePage; the page does not refresh its content after creation.
	 */
	@Override
	public void onRefreshPage() {
	}

	@Override
	public void onPageClosed() {
	}
}
