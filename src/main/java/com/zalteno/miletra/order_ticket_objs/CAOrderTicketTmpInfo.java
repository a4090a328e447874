/*
 * Holds booking values (flight numbers, dates, passenger counts, segments, airport code, RBD and
 * first-leg details) that are carried from one step of ticket ordering to the next. Every field
 * starts as null or zero and changes only through its setter or through set, which copies all
 * fourteen fields from another instance. The copy constructor and clone both go through set, so a
 * field added to the class must also be copied there or it will be lost in copies. toString
 * renders every field as one XML-like string.
 */
package com.zalteno.miletra.order_ticket_objs;

import java.io.Serializable;

/**
 *
 * temporary data to use in multiple steps
 *
 *
 */
public class CAOrderTicketTmpInfo implements Serializable {

	private String _departure_flight_number = null;
	private String _return_flight_number = null;

	private String _departure_date = null;
	private String _return_date = null;
	/**
	 * Passenger counts default to 0, so an instance that was never filled reports no travellers
	 * instead of failing.
	 */
	private int _adult_count = 0;
	private int _child_count = 0;
	private int _infant_count = 0;

	private String _keynum = null;
	private String _departure_segment = null;
	private String _return_segment = null;
	private String _departure_airport_code = null;

	private String _rbd = null;
	private String _first_flight_number = null;
	private String _first_segment = null;

	public CAOrderTicketTmpInfo() {
	}

	/**
	 * A null argument leaves a fresh, empty instance because set ignores null.
	 */
	public CAOrderTicketTmpInfo(CAOrderTicketTmpInfo aObject) {
		set(aObject);
	}

	/**
	 * Copies every field from aObject; the strings are shared references, which causes no trouble
	 * because String is immutable. Passing null does nothing and leaves the current values
	 * untouched.
	 */
	public void set(CAOrderTicketTmpInfo aObject) {
		if (aObject != null) {

			_departure_flight_number = aObject._departure_flight_number;
			_return_flight_number = aObject._return_flight_number;

			_departure_date = aObject._departure_date;
			_return_date = aObject._return_date;
			_adult_count = aObject._adult_count;
			_child_count = aObject._child_count;
			_infant_count = aObject._infant_count;

			_keynum = aObject._keynum;
			_departure_segment = aObject._departure_segment;
			_return_segment = aObject._return_segment;
			_departure_airport_code = aObject._departure_airport_code;

			_rbd = aObject._rbd;
			_first_flight_number = aObject._first_flight_number;
			_first_segment = aObject._first_segment;

		}
	}

	/**
	 * Builds the copy through the copy constructor instead of super.clone, so no Cloneable check
	 * is involved; callers must cast the Object result back to CAOrderTicketTmpInfo.
	 */
	public Object clone() {
		return new CAOrderTicketTmpInfo(this);
	}

	public String getDepartureFlightNumber() {
		return _departure_flight_number;
	}

	public void setDepartureFlightNumber(String aDepartureFlightNumber) {
		_departure_flight_number = aDepartureFlightNumber;
	}

	public String getReturnFlightNumber() {
		return _return_flight_number;
	}

	public void setReturnFlightNumber(String aReturnFlightNumber) {
		_return_flight_number = aReturnFlightNumber;
	}

	public String getDepartureDate() {
		return _departure_date;
	}

	public void setDepartureDate(String aDepartureDate) {
		_departure_date = aDepartureDate;
	}

	public String getReturnDate() {
		return _return_date;
	}

	public void setReturnDate(String aReturnDate) {
		_return_date = aReturnDate;
	}

	public int getAdultCount() {
		return _adult_count;
	}

	public void setAdultCount(int aAdultCount) {
		_adult_count = aAdultCount;
	}

	public int getChildCount() {
		return _child_count;
	}

	public void setChildCount(int aChildCount) {
		_child_count = aChildCount;
	}

	public int getInfantCount() {
		return _infant_count;
	}

	public void setInfantCount(int aInfantCount) {
		_infant_count = aInfantCount;
	}

	public String getKeynum() {
		return _keynum;
	}

	public void setKeynum(String aKeynum) {
		_keynum = aKeynum;
	}

	public String getDepartureSegment() {
		return _departure_segment;
	}

	public void setDepartureSegment(String aDepartureSegment) {
		_departure_segment = aDepartureSegment;
	}

	public String getReturnSegment() {
		return _return_segment;
	}

	public void setReturnSegment(String aReturnSegment) {
		_return_segment = aReturnSegment;
	}

	public String getDepartureAirportCode() {
		return _departure_airport_code;
	}

	public void setDepartureAirportCode(String aDepartureAirportCode) {
		_departure_airport_code = aDepartureAirportCode;
	}

	public String getRbd() {
		return _rbd;
	}

	public void setRbd(String aRbd) {
		_rbd = aRbd;
	}

	public String getFirstFlightNumber() {
		return _first_flight_number;
	}

	public void setFirstFlightNumber(String aFirstFlightNumber) {
		_first_flight_number = aFirstFlightNumber;
	}

	public String getFirstSegment() {
		return _first_segment;
	}

	public void setFirstSegment(String aFirstSegment) {
		_first_segment = aFirstSegment;
	}

	/**
	 * Emits one element per field in declaration order, with null strings printed as the text
	 * null; e.g. an empty instance gives <DepartureFlightNumber>null</DepartureFlightNumber> and
	 * <AdultCount>0</AdultCount>.
	 */
	public String toString() {
		String departureFlightNumberXml = "<DepartureFlightNumber>" + _departure_flight_number + "</DepartureFlightNumber>";
		String returnFlightNumberXml = "<ReturnFlightNumber>" + _return_flight_number + "</ReturnFlightNumber>";
		String departureDateXml = "<DepartureDate>" + _departure_date + "</DepartureDate>";
		String returnDateXml = "<ReturnDate>" + _return_date + "</ReturnDate>";
		String adultCountXml = "<AdultCount>" + _adult_count + "</AdultCount>";
		String childCountXml = "<ChildCount>" + _child_count + "</ChildCount>";
		String infantCountXml = "<InfantCount>" + _infant_count + "</InfantCount>";
		String keynumXml = "<Keynum>" + _keynum + "</Keynum>";
		String departureSegmentXml = "<DepartureSegment>" + _departure_segment + "</DepartureSegment>";
		String returnSegmentXml = "<ReturnSegment>" + _return_segment + "</ReturnSegment>";
		String departureAirportCodeXml = "<DepartureAirportCode>" + _departure_airport_code + "</DepartureAirportCode>";
		String rbdXml = "<Rbd>" + _rbd + "</Rbd>";
		String firstFlightNumberXml = "<FirstFlightNumber>" + _first_flight_number + "</FirstFlightNumber>";
		String firstSegmentXml = "<FirstSegment>" + _first_segment + "</FirstSegment>";
		return "<CAOrderTicketTmpInfo>" + departureFlightNumberXml + returnFlightNumberXml + departureDateXml + returnDateXml + adultCountXml + childCountXml + infantCountXml + keynumXml + departureSegmentXml + returnSegmentXml + departureAirportCodeXml + rbdXml + firstFlightNumberXml + firstSegmentXml + "</CAOrderTicketTmpInfo>";
	}

} // end of class
