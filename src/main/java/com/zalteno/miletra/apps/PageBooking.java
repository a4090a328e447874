/*
 * Base for booking screens: it holds one shared CAOrderTicketInstance, turns its fields into
 * display text, and can submit a booking. Helpers look up station names in the RuntimeDatabase
 * tables, add weekday names to yyyy-MM-dd dates, and format prices with thousands grouping and
 * discount labels. Most helpers read _instance directly, so initData or setDataInstance must run
 * before them. bookingOnewayFlt flattens the instance into a CAOrderTicketTmpInfo on the UI thread
 * and calls MobileBookingService in an AsyncTask. On success it pushes PageBookingMemberInfo with
 * the data the service returns.
 */
package com.zalteno.miletra.apps;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.miletra.cimobile.database.RuntimeDatabase;
import com.miletra.cimobile.service.MobileBookingService;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppNavigationPage;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFareInfo;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFlightData;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFlightPart;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketInstance;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketTmpInfo;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.util.CalendarUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class PageBooking extends AppNavigationPage {

	private static boolean TEST = true;

	/**
	 * Booking state shared by every helper here and handed on to pages pushed from this one; it
	 * stays null until initData or setDataInstance runs, and most getters dereference it without a
	 * null check.
	 */
	private CAOrderTicketInstance _instance = null;
	 
	/**
	 * Cabin codes that getCabinClass compares case-insensitively; any other code gets the generic
	 * cabin label.
	 */
	public static final String CABIN_Y = "Y";
	public static final String CABIN_W = "W";
	public static final String CABIN_C = "C";
	public static final String CABIN_F = "F";
	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Hides the hosting activity's tool bar once this page is created.
		getActivity().findViewById(R.id.tool_bar).setVisibility(View.GONE);
	}

	/**
	 * Shows either the passenger summary, when member infos exist, or the first outbound and
	 * return legs; the right-hand arrow drawable signals that the view is tappable.
	 */
	public void loadFlightInfo(View aRoot) {
		TextView flight_info_view = (TextView) aRoot
				.findViewById(R.id.flight_info);
		if (flight_info_view != null) {
			if (_instance.getMemberInfosSize() > 0) {
				flight_info_view.setText(getMemberInfo());
				flight_info_view.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.booking_icon_car, 0, R.drawable.bt_blue1, 0);
			} else {
				flight_info_view.setText(getFlightInfo());
				flight_info_view.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.booking_icon_date, 0, R.drawable.bt_blue1, 0);
			}

			// Only search rule 0 makes the summary open PageBookingInstanceViewer, which is handed
			// this same instance, so edits made there are seen here.
			if (getDataInstance().getSearchRule() == 0) {
				flight_info_view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Callback.onClick_ENTER(v);
						PageBookingInstanceViewer page = new PageBookingInstanceViewer();
						page.setDataInstance(getDataInstance());
						getNavigationController().pushPage(page);
						Callback.onClick_EXIT(v);
					}
				});
			} else {
				// Any other rule resets the drawables to the date icon alone, dropping the arrow
				// even when the member icon was chosen above, and attaches no click listener.
				flight_info_view.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.booking_icon_date, 0, 0, 0);
			}

		}
	}

	public void onRefreshPage() {
	}

	public void onRestorePage() {
	}

	public void onPageClosed() {
	}

	public CAOrderTicketInstance getDataInstance() {
		return _instance;
	}

	public void setDataInstance(CAOrderTicketInstance aData) {
		_instance = aData;
	}

	public void cleanDataInstance() {
		_instance = null;
	}

	/**
	 * Fills defaults only when no instance exists yet: blank airports, one adult, departure today,
	 * return seven days later, round trip and cabin Y; an instance already set is left untouched.
	 */
	protected void initData() {
		if (getDataInstance() == null) {
			CAOrderTicketInstance instance = new CAOrderTicketInstance();
			setDataInstance(instance);
			instance.setDepartureAirportCode("");
			instance.setArrivalAirportCode("");
			instance.setAdultCount(1);
			Calendar cal = CalendarUtils.getCalendar();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			instance.setDepartureDate(format.format(cal.getTime()));
			// The calendar is moved only after the departure date has been formatted, so the two
			// dates differ by exactly seven days, and Calendar.add carries the change across month
			// and year ends.
			cal.add(Calendar.DATE, 7);
			instance.setReturnDate(format.format(cal.getTime()));
			instance.setContainsReturn(true);
			instance.setCabin("Y");
		}
	}

	/**
	 * Maps a cabin code to its localized name; an unknown code such as "P" becomes the generic
	 * cabin label, a space and "P", and a null code throws NullPointerException at the first
	 * equalsIgnoreCase.
	 */
	public String getCabinClass(String aClass) {
		
		String cabin = "";
		
		if( aClass.equalsIgnoreCase(CABIN_Y) ) 
		{
			cabin = getString(R.string.cabin_class_y);
		}
		else if( aClass.equalsIgnoreCase(CABIN_C) ) 
		{
			cabin = getString(R.string.cabin_class_c);
		}
		else if( aClass.equalsIgnoreCase(CABIN_F) ) 
		{
			cabin = getString(R.string.cabin_class_f);
		}
		else if( aClass.equalsIgnoreCase("w") ) 
		{
			cabin = getString(R.string.cabin_class_w);
		}
		else
		{
			cabin = getString(R.string.cabin_class) + " " + aClass;
		}
		return cabin;
	}
	
	protected String getCabin() {
		return getCabinClass(_instance.getCabin());
	}

	protected String getTicketWithLabel() {
		return getString(R.string.number_of_ticket) + getString(R.string.colon)
				+ getPassengerCountString();
	}

	/**
	 * Joins the adult and child counts with ", ", and omits a zero count: 2 adults and 0 children
	 * give only the adult text. Infants are never included, and zero adults and zero children give
	 * an empty string.
	 */
	protected String getPassengerCountString() {
		String result = "";
		if( _instance.getAdultCount() != 0 )
		{
			result = getString(R.string.adult_count,_instance.getAdultCount());
		}
		if( _instance.getChildCount() != 0 )
		{
			if( _instance.getAdultCount() != 0 )
			{
				result += ", ";
			}
			result += getString(R.string.child_count, _instance.getChildCount() );
		}
		return result ;
	}
	
	protected String getDepartureDateWithLabel() {
		return getString(R.string.outbound_date) + getString(R.string.colon)
				+ _instance.getDepartureDate();
	}

	protected String getReturnDateWithLabel() {
		return getString(R.string.return_date) + getString(R.string.colon)
				+ _instance.getReturnDate();
	}

	/**
	 * Unlike getPassengerCountString, this adds infants and puts no separator between parts, so
	 * the resource strings must carry their own spacing.
	 */
	protected String getTicketString() {
		CAOrderTicketInstance ticket_instance = getDataInstance();
		StringBuilder message = new StringBuilder();
		int adult_count = ticket_instance.getAdultCount();
		int child_count = ticket_instance.getChildCount();
		int infant_count = ticket_instance.getInfantCount();
		if (adult_count > 0) {
			message.append(String.format(getString(R.string.adult_count),
					adult_count));
		}
		if (child_count > 0) {
			message.append(String.format(getString(R.string.child_count),
					child_count));
		}
		if (infant_count > 0) {
			message.append(String.format(getString(R.string.infant_count),
					infant_count));
		}
		return message.toString();
	}

	/**
	 * Returns "station-name CODE" using the itinerary table, or an empty string when the code is
	 * null or empty.
	 */
	protected String getDeparture() {
		String result = _instance.getDepartureAirportCode();
		if (result != null && result.length() != 0) 
		{
			String stnname = RuntimeDatabase.getInstance(getActivity())
					.getOlbItineraryTable().getStnName(result);
			result = String.format("%s %s", stnname, result);
		} 
		else 
		{
			result = "";
		}
		return result;
	}

	protected String getDepartureWithLabel() {
		return getString(R.string.departure_airport) + getString(R.string.colon)
				+ getDeparture();
	}

	/**
	 * The return leg departs from the outbound arrival airport, so this labels getArrival as a
	 * departure; getReturnArrivalWithLabel mirrors it with getDeparture.
	 */
	protected String getReturnDepartureWithLabel() {
		return getString(R.string.departure_airport) + getString(R.string.colon)
				+ getArrival();
	}

	/**
	 * Open-jaw departure names come from the group station table rather than the itinerary table
	 * used by getDeparture.
	 */
	protected String getOpenJawDeparture() {
		String result = _instance.getOpenJawDepartureAirportCode();
		if (result != null && result.length() != 0) 
		{
			String stnname = RuntimeDatabase.getInstance(getActivity())
					.getGroupStnTable().getStnName(result);
			result = String.format("%s %s", stnname, result);
		}
		else
		{
			result = "";
		}
		return result;
	}
	
	protected String getOpenJawDepartureWithLabel() {
		return getString(R.string.departure_airport) + getString(R.string.colon)
				+ getOpenJawDeparture();
	}
	
	protected String getArrival() {
		String result = _instance.getArrivalAirportCode();
		if (result != null && result.length() != 0) 
		{
			String stnname = RuntimeDatabase.getInstance(getActivity())
					.getOlbItineraryTable().getStnName(result);
			result = String.format("%s %s", stnname, result);
		} 
		else 
		{
			result = "";
		}
		return result;
	}
	
	protected String getReturnArrivalWithLabel() {
		return getString(R.string.arrival_airport) + getString(R.string.colon)
				+ getDeparture();
	}
	
	protected String getArrivalWithLabel() {
		return getString(R.string.arrival_airport) + getString(R.string.colon)
				+ getArrival();
	}

	/**
	 * Open-jaw arrival names come from the final station table.
	 */
	protected String getOpenJawArrival() {
		String result = _instance.getOpenJawArrivalAirportCode();
		if (result != null && result.length() != 0) 
		{
			String stnname = RuntimeDatabase.getInstance(getActivity())
					.getFinalStnTable().getStnName(result);
			result = String.format("%s %s", stnname, result);
		} 
		else 
		{
			result = "";
		}
		return result;
	}
	
	protected String getOpenJawArrivalWithLabel() {
		return getString(R.string.arrival_airport) + getString(R.string.colon)
				+ getOpenJawArrival();
	}
	
	protected String getDepartureDateWithWeek() {
		return getDateString(getDataInstance().getDepartureDate());
	}
	
	protected String getReturnDateWithWeek() {
		return getDateString(getDataInstance().getReturnDate());
	}

	
	/**
	 * Takes a Calendar.DAY_OF_WEEK value; anything outside SUNDAY..SATURDAY returns an empty
	 * string.
	 */
	public String getWeekString(int aWeek)
	{
		String result = "";
		switch( aWeek )
		{
		case Calendar.MONDAY:
			result = getString(R.string.monday);
			break;
		case Calendar.TUESDAY:
			result = getString(R.string.tuesday);
			break;
		case Calendar.WEDNESDAY:
			result = getString(R.string.wednesday);
			break;
		case Calendar.THURSDAY:
			result = getString(R.string.thursday);
			break;
		case Calendar.FRIDAY:
			result = getString(R.string.friday);
			break;
		case Calendar.SATURDAY:
			result = getString(R.string.saturday);
			break;
		case Calendar.SUNDAY:
			result = getString(R.string.sunday);
			break;
		default:break;
		}
		return result;
	}
	
	/**
	 * Same mapping as getWeekString, but using the alternative _2 weekday strings.
	 */
	public String getWeekString2(int aWeek)
	{
		String result = "";
		switch( aWeek )
		{
		case Calendar.MONDAY:
			result = getString(R.string.monday_2);
			break;
		case Calendar.TUESDAY:
			result = getString(R.string.tuesday_2);
			break;
		case Calendar.WEDNESDAY:
			result = getString(R.string.wednesday_2);
			break;
		case Calendar.THURSDAY:
			result = getString(R.string.thursday_2);
			break;
		case Calendar.FRIDAY:
			result = getString(R.string.friday_2);
			break;
		case Calendar.SATURDAY:
			result = getString(R.string.saturday_2);
			break;
		case Calendar.SUNDAY:
			result = getString(R.string.sunday_2);
			break;
		default:break;
		}
		return result;
	}
	
	/**
	 * 
	 * @param aDate format:yyyy-MM-dd
	 */
	public String getWeekString2(String aDate) {
		// If parsing fails, the stack trace is printed and the calendar keeps the time
		// CalendarUtils gave it, so the weekday of that time is returned instead of an error.
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar ca = CalendarUtils.getCalendar();
		try {
			// 注意格式需要与上面一致，不然会出现异常
			ca.setTime(format1.parse(aDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		int type = ca.get(Calendar.DAY_OF_WEEK);
		String result = getWeekString2(type);
		return result;
	}

	/**
	 * Appends the weekday name to the unchanged input, giving "yyyy-MM-dd weekday"; on a parse
	 * failure it falls back to the calendar's own time as above.
	 */
	private String getDateString(String aDate) {
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar ca = CalendarUtils.getCalendar();
		try {
			// 注意格式需要与上面一致，不然会出现异常
			ca.setTime(format1.parse(aDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		int type = ca.get(Calendar.DAY_OF_WEEK);
		String result = aDate+" "+getWeekString(type);
		return result;
	}

	/**
	 * Holds only the adult and child counts, and is empty when no instance is set.
	 */
	protected String getMemberInfo() {
		StringBuilder info = new StringBuilder();
		CAOrderTicketInstance instance = getDataInstance();
		if (instance != null) {
			info.append(getPassengerCountString() );
		}

		return info.toString();
	}

	/**
	 * Builds one line for the first departure flight and, on round trips, one for the first return
	 * flight, each as "date FROM arrow TO". Parsing then reformatting the date normalises it to
	 * yyyy-MM-dd. Any exception is printed and the text built so far is returned, so a bad return
	 * date still leaves the outbound line.
	 */
	protected String getFlightInfo() {
		StringBuilder info = new StringBuilder();
		try {
			SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
			if (_instance.getDepartureFlightsSize() > 0) {
				CAOrderTicketFlightData data = _instance.getDepartureFlight(0);
				Date depdate = format1.parse(data.getDepartureDate());
				info.append(String.format("%s %s %s %s",
						format1.format(depdate), 
						data.getDepartureAirportCode(),
						getString(R.string.arrow),
						data.getArrivalAirportCode()));
			}
			if (_instance.getContainsReturn()) {
				if (_instance.getReturnFlightsSize() > 0) {
					if (info.length() > 0) {
						info.append("\n");
					}
					CAOrderTicketFlightData data = _instance
							.getReturnFlight(0);
					Date depdate = format1.parse(data.getDepartureDate());
					info.append(String.format("%s %s %s %s",
							format1.format(depdate), 
							data.getDepartureAirportCode(),
							getString(R.string.arrow),
							data.getArrivalAirportCode()));
				} 
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return info.toString();
	}
	
	/**
	 * Adds grouping but keeps the number of decimal digits given: "1234.50" has two decimals and
	 * formats with "%1$,.2f" as 1,234.50, while "12345" becomes 12,345. A null or empty string
	 * gives an empty string. Text that fails to parse, including integers beyond the int range, is
	 * returned as it came.
	 */
	private static String doFormatPrice( String aPriceString ) 
	{
		String result = "";
		if( aPriceString != null && aPriceString.length() != 0)
		{
			try 
			{
				if( aPriceString.contains(".") )		
				{
					int index = aPriceString.indexOf('.');
					String decimal = aPriceString.substring(index + 1 );
					int decimal_length = decimal.length() ;
					double value = Double.parseDouble(aPriceString);
					
					result = String.format("%1$,." + decimal_length + "f", value);
				}
				else
				{
					int value = Integer.parseInt(aPriceString) ;
					result = String.format("%1$,d", value);
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				result = aPriceString;
			}
		
		}
		return result;
	}
	
	/**
	 * Accepts "price" or "price-discount" split at the first '-': "1200-300" becomes "1,200
	 * (label:300)". A discount that does not parse or is not above zero leaves only the price. A
	 * string starting with '-' yields an empty price part, and a null argument throws
	 * NullPointerException at indexOf.
	 */
	public String formatPrice(String aPriceString) 
	{
		String result ="";
		int index = aPriceString.indexOf('-');
		if( index != -1 )
		{
			String price = aPriceString.substring(0,index);
			String discount = aPriceString.substring(index + 1 );
			int idiscount = 0;
			try 
			{
				idiscount = Integer.parseInt(discount);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			if( idiscount > 0 )
			{
				String fmt_price = doFormatPrice(price);
				String fmt_discount = doFormatPrice(discount);
				String alabel = getString(R.string.mobile_booking_discount);
				result = String.format("%s (%s:%s)", fmt_price, alabel, fmt_discount );
			}
			else
			{
 				result = doFormatPrice(price);				
			}
		}
		else
		{
			result = doFormatPrice(aPriceString);
		}
		
		return result ;
	}

	/**
	 * Lists the tax for each passenger type whose count is above zero, comma-separated and tagged
	 * with the type; fare objects are read only for types that are present.
	 */
	public String getTaxString(CAOrderTicketInstance aData, CAOrderTicketFareInfo aFareInfo) {

		StringBuilder tax = new StringBuilder();
		if (aData.getAdultCount() > 0) {
			tax.append(formatPrice(aFareInfo.getAdultFare().getTax()));
			tax.append("(" + getString(R.string.adult) + ")");
		}

		if (aData.getChildCount() > 0) {
			if (tax.length() > 0) {
				tax.append(",");
			}
			tax.append(formatPrice(aFareInfo.getChildFare().getTax()));
			tax.append("(" + getString(R.string.child) + ")");
		}
		if (aData.getInfantCount() > 0) {
			if (tax.length() > 0) {
				tax.append(",");
			}
			tax.append(formatPrice(aFareInfo.getInfantFare().getTax()));
			tax.append("(" + getString(R.string.infant) + ")");
		}
		return tax.toString();
	}

	/**
	 * Same pattern as getTaxString, but uses each fare's value instead of its tax.
	 */
	public String getPriceString(CAOrderTicketInstance aData, CAOrderTicketFareInfo aFareInfo) {
		StringBuilder price = new StringBuilder();
		if (aData.getAdultCount() > 0) {
			price.append(formatPrice(aFareInfo.getAdultFare().getValue()));
			price.append("(" + getString(R.string.adult) + ")");
		}

		if (aData.getChildCount() > 0) {
			if (price.length() > 0) {
				price.append(",");
			}
			price.append(formatPrice(aFareInfo.getChildFare().getValue()));
			price.append("(" + getString(R.string.child) + ")");
		}
		if (aData.getInfantCount() > 0) {
			if (price.length() > 0) {
				price.append(",");
			}
			price.append(formatPrice(aFareInfo.getInfantFare().getValue()));
			price.append("(" + getString(R.string.infant) + ")");
		}
		return price.toString();
	}
	
	public String getTotalString(CAOrderTicketFareInfo aData) {
		return getString(R.string.total_price) + getString(R.string.colon)
				+ formatPrice(aData.getSubTotal());
	}

	/**
	 * Tries the itinerary, group and final station tables in that order and stops at the first
	 * non-blank name; if all are blank the result is that blank name, a space and the code. A
	 * missing stopover means a direct flight.
	 */
	public String getStopOverString(String stopover) {
		String result;
		if (stopover != null && stopover.length() != 0) {
			String stnname = RuntimeDatabase.getInstance(getActivity())
					.getOlbItineraryTable().getStnName(stopover);
			if (stnname.trim().length() == 0) {
				stnname = RuntimeDatabase.getInstance(getActivity())
						.getGroupStnTable().getStnName(stopover);
				if (stnname.trim().length() == 0) {
					stnname = RuntimeDatabase.getInstance(getActivity())
							.getFinalStnTable().getStnName(stopover);
				}
			}
			result = stnname + " " + stopover;
		} else {
			result = getString(R.string.direct_fly);
		}
		return result;
	}

	public void popToPortal() {
		// Finishing the hosting activity closes every page stacked inside it at once.
		getActivity().finish();
	}
	
	/**
	 * A fractional part under 0.001 counts as a whole number and is truncated by the int cast:
	 * 1500.0004 gives 1,500. Other values get three decimals, so 12.5 gives 12.500.
	 */
	public String formatPrice(double aPrice) {
		String result;
		if( aPrice % 1 < 0.001f )
		{
			int  value = (int) aPrice;
			result = String.format("%,d", value);
		}
		else
		{
			result = String.format("%,.3f", aPrice);
		}
		return result ;
	}
	
	/**
	 * Collects the departure date of every part of every return flight, joined by '/', so a
	 * two-part connection yields two dates.
	 */
	public String getReturnDate(CAOrderTicketInstance aInstance) {
		StringBuilder result = new StringBuilder();
		int len = aInstance.getReturnFlightsSize();
		for( int index = 0; index < len; index++ )
		{
			CAOrderTicketFlightData data = aInstance.getReturnFlight(index);
			int part_size = data.getPartsSize();
			for( int part_index = 0; part_index < part_size; part_index++ )
			{
				CAOrderTicketFlightPart part = data.getPart(part_index);
				if( result.length() > 0 )
				{
					result.append("/");
				}
				result.append(part.getDepartureDate());
			}
		}
		return result.toString() ;
	}
	
	/**
	 * Outbound counterpart of getReturnDate, collecting one date per part of every departure
	 * flight.
	 */
	public String getDeparturnDate(CAOrderTicketInstance aInstance) {
		StringBuilder result = new StringBuilder();
		int len = aInstance.getDepartureFlightsSize();
		for( int index = 0; index < len; index++ )
		{
			CAOrderTicketFlightData data = aInstance.getDepartureFlight(index);
			int part_size = data.getPartsSize();
			for( int part_index = 0; part_index < part_size; part_index++ )
			{
				CAOrderTicketFlightPart part = data.getPart(part_index);
				if( result.length() > 0 )
				{
					result.append("/");
				}
				result.append(part.getDepartureDate());
			}
		}
		return result.toString() ;
	}
	
	/**
	 * Unlike the date helpers, this adds one carrier per flight rather than per part.
	 */
	public String getDeparturnFlightNumber(CAOrderTicketInstance aInstance) {
		StringBuilder result = new StringBuilder();
		int len = aInstance.getDepartureFlightsSize();
		for( int index = 0; index < len; index++ )
		{
			CAOrderTicketFlightData data = aInstance.getDepartureFlight(index);
			if( result.length() > 0 )
			{
				result.append("/");
			}
			result.append(data.getCarrier());
		}
		return result.toString() ;
	}
	
	public String getReturnFlightNumber(CAOrderTicketInstance aInstance) {
		StringBuilder result = new StringBuilder();
		int len = aInstance.getReturnFlightsSize();
		for( int index = 0; index < len; index++ )
		{
			CAOrderTicketFlightData data = aInstance.getReturnFlight(index);
			if( result.length() > 0 )
			{
				result.append("/");
			}
			result.append(data.getCarrier());
		}
		return result.toString() ;
	}
	
	/**
	 * Only the first departure flight is used; each part adds its two codes joined together and
	 * parts are separated by '/', so legs P→Q and Q→R give "PQ/QR".
	 */
	public String getDepartureSegment(CAOrderTicketInstance aInstance) {
		String result = "";
		if( aInstance.getDepartureFlightsSize() > 0 )
		{
			StringBuilder temp = new StringBuilder();
			CAOrderTicketFlightData first_data = aInstance.getDepartureFlight(0);
			int len = first_data.getPartsSize();
			for( int index = 0; index < len; index++ )
			{
				CAOrderTicketFlightPart data = first_data.getPart(index);
				if( temp.length() > 0 )
				{
					temp.append("/");
				}
				temp.append(data.getDepartureAirportCode());
				temp.append(data.getArrivalAirportCode());
			}
			result = temp.toString() ;
		}
		return result ;
	}
	
	public String getReturnSegment(CAOrderTicketInstance aInstance) {
		String result = "";
		if( aInstance.getReturnFlightsSize() > 0 )
		{
			StringBuilder temp = new StringBuilder();
			//only consider the first return flight....
			CAOrderTicketFlightData first_data = aInstance.getReturnFlight(0);
			int len = first_data.getPartsSize();
			for( int index = 0; index < len; index++ )
			{
				CAOrderTicketFlightPart data = first_data.getPart(index);
				if( temp.length() > 0 )
				{
					temp.append("/");
				}
				temp.append(data.getDepartureAirportCode());
				temp.append(data.getArrivalAirportCode());
			}
			result = temp.toString() ;
		}
		return result ;
	}
	
	/**
	 * Returns the carrier of the first departure flight, or an empty string when there are no
	 * departure flights.
	 */
	public String getFirstFlightNumber(CAOrderTicketInstance aInstance) {
		String result = "";
		if( aInstance.getDepartureFlightsSize() > 0 )
		{
			CAOrderTicketFlightData first_data = aInstance.getDepartureFlight(0);
			result = first_data.getCarrier();
		}
		return result ;
	}
	
	/**
	 * Joins the first departure flight's departure and arrival codes with no separator, or returns
	 * an empty string when there are no departure flights.
	 */
	public String getFirstSegment(CAOrderTicketInstance aInstance) {
		String result = "";
		if( aInstance.getDepartureFlightsSize() > 0 )
		{
			CAOrderTicketFlightData first_data = aInstance.getDepartureFlight(0);
			result = String.valueOf(first_data.getDepartureAirportCode());
			result += first_data.getArrivalAirportCode() ;
		}
		return result ;
	}
	
	/**
	 * Requires at least one departure fare, since getDepFare(0) is read without a size check.
	 * Blank booking-class entries are skipped so no empty slots appear between '/' separators.
	 */
	public String getDepartureRbds(CAOrderTicketInstance aInstance) {
		
		CAOrderTicketFareInfo fareInfo = aInstance.getDepFare(0);
		StringBuilder text = new StringBuilder();
		for (int i = 0, len = fareInfo.getDepartureRbdsSize(); i < len; i++) {
			if( fareInfo.getDepartureRbd(i).trim().length() == 0 ) continue;
			if (text.length() > 0) {
				text.append("/");
			}
			text.append(fareInfo.getDepartureRbd(i));
		}
		
		// Whether return classes are appended depends on the page's own instance, not on the
		// aInstance argument.
		if (getDataInstance().getContainsReturn()) {

			CAOrderTicketFareInfo retFareInfo = aInstance.getRetFare(0);
			
			for (int i = 0, len = retFareInfo.getReturnRbdsSize(); i < len; i++) {
				if( retFareInfo.getReturnRbd(i).trim().length() == 0 ) continue;
				if (text.length() > 0) {
					text.append("/");
				}
				text.append(retFareInfo.getReturnRbd(i));
			}
		}
		return text.toString();
	}
	
	/**
	 * Gives the departure keynum, then "/" and the return keynum on round trips; as in
	 * getDepartureRbds, the round-trip flag comes from the page's instance.
	 */
	public String getKeynum(CAOrderTicketInstance aInstance) {
		String result = "";
		result = aInstance.getDepFare(0).getKeynumValue();
		if( getDataInstance().getContainsReturn() )
		{
			result += "/" ;
			result += aInstance.getRetFare(0).getKeynumValue();
		}
		return result;
	}
	
	/**
	 * Does nothing when the view id is absent from aRoot, so layouts without a given field can
	 * share this helper.
	 */
	public void setTextView( View aRoot, int aTextViewID, String aText )
	{
		TextView text_view =(TextView) aRoot.findViewById(aTextViewID);
		if( text_view != null )
		{
			text_view.setText(aText);
		}
	}
	
	/**
	 * Uses the same three-table lookup as getStopOverString, but falls back to the bare code when
	 * the name is empty; a name of only spaces still passes the length check and is kept.
	 */
	public String formatStringFromAirportCode(String aAirportCode) {
		String result;
		if (aAirportCode != null && aAirportCode.length() != 0) 
		{
			String stnname = RuntimeDatabase.getInstance(getActivity())
					.getOlbItineraryTable().getStnName(aAirportCode);
			
			if (stnname.trim().length() == 0) {
				stnname = RuntimeDatabase.getInstance(getActivity())
						.getGroupStnTable().getStnName(aAirportCode);
				if (stnname.trim().length() == 0) {
					stnname = RuntimeDatabase.getInstance(getActivity())
							.getFinalStnTable().getStnName(aAirportCode);
				}
			}
			if( stnname.length() != 0)
			{
				result = String.format("%s %s", stnname, aAirportCode);
			}
			else
			{
				result = aAirportCode ;
			}
		} 
		else 
		{
			result = "";
		}
		return result;
	}
	
	/**
	 * All request fields are computed on the UI thread before the task starts; return-only fields
	 * are blanked on one-way trips.
	 */
	protected void bookingOnewayFlt(final CAOrderTicketInstance aInstance)
	{
		final CAOrderTicketTmpInfo info = new CAOrderTicketTmpInfo();
		info.setDepartureFlightNumber(getDeparturnFlightNumber(aInstance));
		info.setReturnFlightNumber(getReturnFlightNumber(aInstance));
		info.setDepartureDate(getDeparturnDate(aInstance));
		info.setReturnDate( aInstance.getContainsReturn() ? getReturnDate(aInstance) : "");
		info.setAdultCount(aInstance.getAdultCount());
		info.setChildCount(aInstance.getChildCount());
		info.setInfantCount(aInstance.getInfantCount());
		info.setDepartureSegment(getDepartureSegment(aInstance));
		info.setReturnSegment( aInstance.getContainsReturn() ? getReturnSegment(aInstance) : "");
		info.setFirstFlightNumber(getFirstFlightNumber(aInstance));
		info.setFirstSegment(getFirstSegment(aInstance));
		info.setDepartureAirportCode(aInstance.getDepartureAirportCode());
		// Both getDepartureRbds and getKeynum index fare 0, so the instance must already hold at
		// least one departure fare here.
		info.setRbd(getDepartureRbds(aInstance));
		info.setKeynum(getKeynum(aInstance));
		
		final MobileBookingService service = new MobileBookingService();
		AsyncTask<String, String, HashMap<String, Object>> task = new AsyncTask<String, String, HashMap<String, Object>>() {
			@Override
			protected HashMap<String, Object> doInBackground(String... params) {
				// The service gets a clone of the instance, so the background call does not change
				// the object this page still holds; the next page receives service.getData()
				// instead.
				service.setData((CAOrderTicketInstance) aInstance.clone());
				HashMap<String, Object> result = service.bookingOnewayFlt(getActivity(), info);

				return result;

			}
			@Override
			protected void onPostExecute(HashMap<String, Object> aResultObj) {
				super.onPostExecute(aResultObj);
				// Once the user cancels the progress dialog, the result is dropped without
				// touching the UI.
				if (!service.isCanceled()) {
					getDialogManager().hideProgressDialog();
					if (aResultObj != null) {
						// The "result" entry must be present, since toString is called on it; any
						// value other than "true" in any letter case counts as failure.
						if (Boolean.parseBoolean(aResultObj.get("result")
								.toString())) {
							PageBookingMemberInfo page = new PageBookingMemberInfo();
							page.setDataInstance(service.getData());
							page.setPaxPnr((EmsNode) aResultObj.get("pax_pnr"));
							// Cancellation is checked again just before pushing, and a missing
							// navigation controller is reported as an unknown error instead of
							// failing silently.
							if (!service.isCanceled()) {
								if (getNavigationController() != null) {
									getNavigationController().pushPage(page);
								} else {
									getDialogManager()
											.alertErrorMessage(
													getActivity()
															.getString(
																	R.string.unknown_msg));
								}

							}
						} else {
							// The server message in "ErrMsg" is shown when present; otherwise a
							// generic unknown-error message is shown.
							if (aResultObj.get("ErrMsg") != null) {
								getDialogManager()
										.alertErrorMessage(
												aResultObj.get("ErrMsg")
														.toString());
							} else {
								getDialogManager()
										.alertErrorMessage(
												getActivity()
														.getString(
																R.string.unknown_msg));
							}
						}
					} else {
						getDialogManager().alertErrorMessage(
								getActivity()
										.getString(R.string.unknown_msg));
					}
				}
			}
		};
		// The dialog is shown before the task starts, so it is visible until onPostExecute hides
		// it; cancelling it calls service.cancel, which the isCanceled checks above rely on.
		getDialogManager()
			.showProgressDialog(
				getString(R.string.alert_message_loging),
				true,
				new Runnable() {
					@Override
					public void run() {
						service.cancel();
					}
			});
		// doInBackground ignores its parameters, so the argument passed here has no effect.
		task.execute("");
	}
}
