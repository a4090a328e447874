/*
 * Abstract base for flight selection pages that fetches one-way prices for a chosen flight and
 * formats flight details into labelled strings. getPriceInfo follows the same clone, progress
 * dialog, AsyncTask and result map pattern as the payment page, and pushes
 * PageBookingSelectOneWayPrice on success. The text helpers each join a localized label, a colon
 * string and flight values.
 */
package com.zalteno.miletra.apps;

import android.os.AsyncTask;

import com.miletra.cimobile.service.MobileBookingService;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFlightData;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFlightPart;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketInstance;

import java.util.HashMap;

public abstract class PageBookingSelectPlane extends PageBooking 
{
	/**
	 * Works on a clone of aInstance, so the service receives the clone and not the caller's
	 * instance.
	 */
	public void getPriceInfo(CAOrderTicketInstance aInstance)
	{			
		final CAOrderTicketInstance data = (CAOrderTicketInstance)aInstance.clone();
		final MobileBookingService service = new MobileBookingService();
		service.setData(data);
		AsyncTask<String, String, HashMap<String, Object>> task = new AsyncTask<String, String, HashMap<String, Object>>() 
		{
			@Override
			protected HashMap<String,Object> doInBackground(String... params) 
			{
				HashMap<String, Object> return_obj = null;
				return_obj = service.getOnewayOnewayPriceByFlt(getActivity(),"ByFlt", true);
				return return_obj;
			}
			
			@Override
			protected void onPostExecute(HashMap<String, Object> aResultObj) {
				super.onPostExecute(aResultObj);
				// A cancel from the progress dialog makes the result be dropped, with no dialog
				// hiding or navigation here.
				if(!service.isCanceled())
				{
					PageBookingSelectPlane.this.getDialogManager().hideProgressDialog();
					if(aResultObj != null)
					{	
						// Only a "result" value that reads as true, in any letter case, counts as
						// success; otherwise ErrMsg or the generic unknown message is shown.
						if(Boolean.parseBoolean(aResultObj.get("result").toString()))
						{
							PageBookingSelectOneWayPrice page = new PageBookingSelectOneWayPrice(); 
							// The new price page is cleared before it receives the service's data.
							page.clear();
							page.setDataInstance(service.getData());
							PageBookingSelectPlane.this.getNavigationController().pushPage(page);
						}
						else
						{
							if(aResultObj.get("ErrMsg") !=null) 
							{
							PageBookingSelectPlane.this.getDialogManager().alertErrorMessage(aResultObj.get("ErrMsg").toString());
							}
							else
							{
								PageBookingSelectPlane.this.getDialogManager().alertErrorMessage(PageBookingSelectPlane.this.getActivity().getString(R.string.unknown_msg));
							}
						}
					}
					else
					{
						PageBookingSelectPlane.this.getDialogManager().alertErrorMessage(PageBookingSelectPlane.this.getActivity().getString(R.string.unknown_msg));
					}
				}
			}
		};
		// The dialog is shown before the task starts so onPostExecute has it to hide; its cancel
		// action sets the service's canceled state.
		getDialogManager().showProgressDialog(getString(R.string.alert_message_loging), true, new Runnable() {
			@Override
			public void run() {
				service.cancel();
			}
		});
		task.execute(new String[]{""});					
	}
	
	/**
	 * Reads only part 0, so aData must hold at least one part; the operating carrier of that first
	 * part is shown.
	 */
	public String getOperationBy(CAOrderTicketFlightData aData)
	{
		CAOrderTicketFlightPart part = aData.getPart(0);
		return getString(R.string.carrier) + getString(R.string.colon) + part.getOperateBy();	
	}
	
	/**
	 * Also reads only the first part, here for the aircraft value.
	 */
	public String getCraft(CAOrderTicketFlightData aData)
	{
		CAOrderTicketFlightPart part = aData.getPart(0);
		return getString(R.string.aircraft) + getString(R.string.colon) + part.getCraft();	
	}
	
	public String getTravel(CAOrderTicketFlightData aData)
	{
		CAOrderTicketFlightPart part = aData.getPart(0);
		return getString(R.string.flight_time) + getString(R.string.colon) + part.getTravel();
	}
	
	/**
	 * The result is label, colon, carrier, departure time and arrival time, with single spaces
	 * between the last three.
	 */
	public String getDepartureFlightNumber(CAOrderTicketFlightData aData)
	{			
		return getString(R.string.departure_flight_number) + getString(R.string.colon) + aData.getCarrier() + " " + aData.getDepartureTime() + " " + aData.getArrivalTime();	
	}
	
	/**
	 * Same layout as the departure string, with the return label.
	 */
	public String getReturnFlightNumber(CAOrderTicketFlightData aData)
	{			
		return getString(R.string.return_flight_number) + getString(R.string.colon) + aData.getCarrier() + " " + aData.getDepartureTime() + " " + aData.getArrivalTime();	
	}
}
