/*
 * Holds one itinerary leg as raw strings plus a sequence number and a selection flag. fltDepDate
 * is the value eMenuFlightInfo.resultFlightOrderable parses, and toString prints every field on
 * its own line.
 */
package com.miletra.cimobile.model;

public class eMenuItineraryInfo {
	public int itinerarySeqNumber;
	public String fltCarriar = "";
	public String fltNumber = "";
	public String fltSector = "";
	/**
	 * Must use the yyyyMMdd HHmm form for resultFlightOrderable to treat the leg as orderable; any
	 * other form yields false.
	 */
	public String fltDepDate = "";
	public String fltArvDate = "";
	public String tktStatusCode = "";
	public String paxSeatClass = "";
	public String paxSeatSubClass = "";
	public String eMenuOrderable = "";

	public boolean eSelected = false;
	
	/**
	 * The n-th output line carries the n-th field in declaration order, so read values by position
	 * rather than by their labels.
	 */
	public String toString() {
		String str = "";
		str += "paxSeqNumber:" + itinerarySeqNumber + "\n";
		str += "paxName:" + fltCarriar + "\n";
		str += "paxLocator:" + fltNumber + "\n";
		str += "paxSeqNumber:" + fltSector + "\n";
		str += "paxName:" + fltDepDate + "\n";
		str += "paxLocator:" + fltArvDate + "\n";
		str += "paxSeqNumber:" + tktStatusCode + "\n";
		str += "paxName:" + paxSeatClass + "\n";
		str += "paxLocator:" + paxSeatSubClass + "\n";
		str += "paxSeqNumber:" + eMenuOrderable + "\n";
		str += "eSelected:" + eSelected + "\n";

		return str;
	}
}
