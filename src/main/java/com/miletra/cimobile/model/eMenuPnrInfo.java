/*
 * Bundles a booking locator with its passenger and flight lists, and finds a flight entry by
 * itinerary sequence number.
 */
package com.miletra.cimobile.model;

import java.util.Vector;

public class eMenuPnrInfo {
    /**
     * Starts as null, unlike the empty-string defaults used across the other model classes.
     */
    public String paxLocator;
    public Vector<eMenuPaxInfo> paxInfos = new Vector<eMenuPaxInfo>();
    public Vector<eMenuFlightInfo> flightInfos = new Vector<eMenuFlightInfo>();

    /**
     * Linear scan returning the first entry whose itinerarySeqNumber matches, or null when none
     * does; later entries with the same number are never reached.
     */
    public eMenuFlightInfo flightInfoBySeqNumber(int aNumber) {
	eMenuFlightInfo result = null;
	for (eMenuFlightInfo flight_info : flightInfos) {
	    if (flight_info.itinerarySeqNumber == aNumber) {
		result = flight_info;
		break;
	    }
	}
	return result;
    }
}
