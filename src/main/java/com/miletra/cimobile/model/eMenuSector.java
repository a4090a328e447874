/*
 * Holds one meal-order sector for a passenger: the route, seat class, menu and order identifiers,
 * meal cards, selection state and sequence numbers linking it to an itinerary and a passenger.
 * importFromMenuNode fills the route, seat class, menu number, order codes, sequence numbers,
 * orderable flag and departure date from named attributes of an EmsNode; the remaining fields are
 * set elsewhere. eMenuMenu files each sector by paxSeatClass and reads its airport codes,
 * departureDate and typeDesc.
 */
package com.miletra.cimobile.model;

import com.zalteno.eform.base.EmsNode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class eMenuSector {
	// import from menu
	public String flightNumber = "";
	public String departureAirportCode = "";
	public String departureAirportName = "";
	public String arrivalAirportCode = "";
	public String arrivalAirportName = "";
	public String paxSeatClass = "";
	/**
	 * Left null until a MenuTo value parses; eMenuMenu copies it as the menu's departure date.
	 */
	public Date departureDate;

	public int flightSeqNumber;
	/**
	 * Starts true, but importFromMenuNode overwrites it with the node's MenuOrderable value.
	 */
	public boolean orderable = true;
	public String menuNumber = "";

	/**
	 * toString prints this list through each card's own toString.
	 */
	public Vector<eMenuCard> menuCards = new Vector<eMenuCard>();
	public String details = "";

	public String typeCode = "";
	public String typeDesc = "";
	public String menuCode = "";
	public int ssrSeqNumber;
	public int selectedMenu;

	// link to itinerary
	public int itinerarySeqNumber;
	// link to pax
	public int paxSeqNumber;

	public String cimlPonoNumber = "";
	public String cimlOrderCode = "";

	public String toString() {
		String str = "";
		
		str += "flightNumber:" + flightNumber + "\n";
		str += "departureAirportCode:" + departureAirportCode + "\n";
		str += "departureAirportName:" + departureAirportName + "\n";
		str += "arrivalAirportCode:" + arrivalAirportCode + "\n";
		str += "arrivalAirportName:" + arrivalAirportName + "\n";
		str += "paxSeatClass:" + paxSeatClass + "\n";
		str += "departureDate:" + departureDate + "\n";
		str += "flightSeqNumber:" + flightSeqNumber + "\n";
		str += "orderable:" + orderable + "\n";
		str += "menuNumber:" + menuNumber + "\n";
		str += "menuCards:" + menuCards + "\n";
		str += "details:" + details + "\n";
		str += "typeCode:" + typeCode + "\n";
		str += "typeDesc:" + typeDesc + "\n";
		str += "menuCode:" + menuCode + "\n";
		str += "ssrSeqNumber:" + ssrSeqNumber + "\n";
		str += "selectedMenu:" + selectedMenu + "\n";
		str += "itinerarySeqNumber:" + itinerarySeqNumber + "\n";
		str += "paxSeqNumber:" + paxSeqNumber + "\n";
		str += "cimlPonoNumber:" + cimlPonoNumber + "\n";
		str += "cimlOrderCode:" + cimlOrderCode + "\n";
		
		return str;
	}

	/**
	 * String attributes are requested with an empty-string default and the two sequence numbers
	 * with 0. MenuTo is requested without a default and parsed as a date only, so departureDate
	 * holds midnight of that day in the default time zone.
	 */
	public void importFromMenuNode(EmsNode aNode) {
		departureAirportCode = aNode.getAttribute("FltDepArpCode", "");
		departureAirportName = aNode.getAttribute("FltDepArpDesc", "");
		arrivalAirportCode = aNode.getAttribute("FltArvArpCode", "");
		arrivalAirportName = aNode.getAttribute("FltArvArpDesc", "");
		String departure_date = aNode.getAttribute("MenuTo");
		orderable = aNode.getAttributeBoolean("MenuOrderable");
		
		// A parse failure is only printed, and departureDate keeps its previous value, which is
		// null on a new sector.
		if (departure_date != null) {
			SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMdd");
			try {
				departureDate = date_format.parse(departure_date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		paxSeatClass = aNode.getAttribute("PaxSeatClass", "");
		menuNumber = aNode.getAttribute("MenuNumber", "");
		
		cimlPonoNumber = aNode.getAttribute("CimlPonoNumber", "");
		cimlOrderCode = aNode.getAttribute("CimlOrderCode", "");
		
		itinerarySeqNumber = aNode.getAttributeInt("ItinerarySeqNumber", 0);
		flightSeqNumber = aNode.getAttributeInt("FltSeqNumber", 0);
	}
}
