/*
 * Static helpers for a flight-data node and for ID strings. getCabinString turns a node's cabin
 * code into a localized cabin label, with special labels for a 777 flight whose service class is
 * CWY. isValidId checks the pattern of a ten-character ID.
 */
package com.miletra.cimobile.utils;

import android.content.Context;

import com.zalteno.miletra.apps.R;
import com.zalteno.eform.base.EmsNode;

public class MileTraUtil {

	public static String getCabinString(Context aContext, EmsNode aFlightData) {
		if (aFlightData == null)
			return "";

		String txt_result = "";
		String cabin_value;
		String service_class;
		String aircraft_type;

		// An empty or missing CabinClass falls back to BookingClass; if both are missing, the code
		// becomes the empty string.
		cabin_value = aFlightData.getChildValue("CabinClass");

		if (cabin_value == null || cabin_value.length() == 0) {
			cabin_value = aFlightData.getChildValue("BookingClass");
		}


		aircraft_type = aFlightData.getChildValue("AircraftType");
		service_class = aFlightData.getChildValue("ServiceClass");

		if (service_class == null)
			service_class = "";

		if (cabin_value == null)
			cabin_value = "";

		// Codes are upper-cased so that "c" and "C" match alike, but AircraftType is compared
		// exactly as stored.
		service_class = service_class.toUpperCase();
		cabin_value = cabin_value.toUpperCase();

		if (aircraft_type != null 
				&& aircraft_type.equals("777") 
				&& service_class != null 
				&& service_class.equals("CWY")) {
			if (cabin_value.equals("C"))
				txt_result = aContext.getString(R.string.cabin_class_777_c);
			else if (cabin_value.equals("W"))
				txt_result = aContext.getString(R.string.cabin_class_777_w);
			else if (cabin_value.equals("YS"))
				txt_result = aContext.getString(R.string.cabin_class_777_ys);
			else
				txt_result = aContext.getString(R.string.cabin_class_777_y);
		}
		else {
			if (cabin_value.equals("C"))
				txt_result = aContext.getString(R.string.cabin_class_c);
			else if (cabin_value.equals("F"))
				txt_result = aContext.getString(R.string.cabin_class_f);
			else if (cabin_value.equals("Y"))
				txt_result = aContext.getString(R.string.cabin_class_y);
			else if (cabin_value.equals("W"))
				txt_result = aContext.getString(R.string.cabin_class_w);
			else {
				// Codes with no dedicated label, e.g. "J", give the generic cabin label followed
				// by the code; an empty code leaves a trailing space.
				txt_result = String.format("%s %s", aContext.getString(R.string.cabin_class), cabin_value);
			}
		}
		return txt_result;
	}

	/**
	 * True only for exactly ten chars: an ASCII letter, then nine ASCII digits, e.g. "A123456789"
	 * passes and "AB12345678" fails; instr must not be null.
	 */
	public static boolean isValidId(String instr){
		boolean result = false;
		char onechar;
		int len = instr.length();

		if(len == 10) {
			onechar = instr.charAt(0);
			if( (onechar>64 && onechar<91) || (onechar>96 && onechar < 123)){
				for(int i=1; i<len;i++){
					onechar = instr.charAt(i);
					if(onechar>47 && onechar<58){
					}
					else {
						return result;
					}
				}
				result = true;
			}
		}


		return result;
	}
}
