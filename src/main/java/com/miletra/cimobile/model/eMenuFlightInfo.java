/*
 * Holds one flight's meal-ordering data as public fields, and decides from an itinerary's
 * departure string whether ordering is still open. The stored orderable flag and the static check
 * are independent: isFlightOrderable only returns the flag, while resultFlightOrderable recomputes
 * from the current device clock on every call.
 */
package com.miletra.cimobile.model;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class eMenuFlightInfo {
	public int itinerarySeqNumber;
	public int flightSeqNumber;
	public String carrier;
	public String flightNumber;
	public String flightSector;
	public Date departureDate;
	public Date arrivalDate;
	public String ticketStatusCode;
	public String paxSeatClass;
	public String paxSeatSubClass;
	public boolean orderable;
	public eMenuMenu menuData;
	
	public boolean isFlightOrderable(){
		return orderable;
	}
	
	// orderable only when departure is at least 24 hours away
	public static boolean resultFlightOrderable(eMenuItineraryInfo aItinerary){
		boolean result = false;
		// Only null is screened here; an empty string reaches the parser, fails, and leaves the
		// result false.
		if (aItinerary.fltDepDate != null){
			Date current_time = new Date();
			// The pattern expects an eight-digit date, a space and a four-digit 24-hour time,
			// interpreted in the device's default time zone.
			DateFormat date_format = new SimpleDateFormat("yyyyMMdd HHmm");
			Date compare_date = null;
			try {
				compare_date  = date_format.parse(aItinerary.fltDepDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if(compare_date!=null){
				long current_time2 = current_time.getTime();
				long compare_time2 = compare_date.getTime();
				System.out.println("compare_time: "+compare_time2);
				System.out.println("current_time: "+current_time2);
				
				// 24*60*60*1000 is 86,400,000 ms and fits in an int; a departure 23h59m away gives
				// 86,340,000 and is rejected, while exactly 24h is accepted, as is any later time.
				if ((compare_time2 - current_time2) >= 24*60*60*1000){
					result = true;
				}	
			}
		}
		return result;	
	}
}
