/*
 * Holds the details of one flight as thirteen string fields, from flight number and cabin class
 * through dates, times, aircraft, stop-over, carrier and basis. The setters store values with no
 * checks or conversion, so any string, including null, is kept as given and returned by the
 * matching getter. set(), the copy constructor and clone() all copy every field. Because the
 * fields are immutable Strings, a copy does not change when its source does. toString() writes
 * each field as a tag, in a fixed order.
 */
package com.zalteno.miletra.order_ticket_objs;

import java.io.Serializable;

public class CAOrderTicketFlightInfo implements Serializable {

	public CAOrderTicketFlightInfo() {
	}

	/**
	 * A null argument leaves every field null, the same as the no-argument constructor.
	 */
	public CAOrderTicketFlightInfo(CAOrderTicketFlightInfo aObject) {
		set(aObject);
	}

	/**
	 * Copies all thirteen fields by reference; a later setter call on either object replaces only
	 * that object's field.
	 */
	public void set(CAOrderTicketFlightInfo aObject) {
		if (aObject != null) {
			_flight_number = aObject._flight_number;
			_cabin_class = aObject._cabin_class;
			_sector = aObject._sector;
			_departure_date = aObject._departure_date;
			_departure_time = aObject._departure_time;
			_arrival_date = aObject._arrival_date;
			_arrival_time = aObject._arrival_time;
			_aircraft = aObject._aircraft;
			_flight_day = aObject._flight_day;
			_estimeate_time = aObject._estimeate_time;
			_stop_over = aObject._stop_over;
			_carrier = aObject._carrier;
			_basis = aObject._basis;
		} // end if
	}

	/**
	 * Builds the copy with the copy constructor instead of Object.clone(), so it works without
	 * Cloneable and returns a CAOrderTicketFlightInfo typed as Object.
	 */
	public Object clone() {
		return new CAOrderTicketFlightInfo(this);
	}

	public String getFlightNumber() {
		return _flight_number;
	}

	public void setFlightNumber(String aFlightNumber) {
		_flight_number = aFlightNumber;
	}

	public String getCabinClass() {
		return _cabin_class;
	}

	public void setCabinClass(String aCabinClass) {
		_cabin_class = aCabinClass;
	}

	public String getSector() {
		return _sector;
	}

	public void setSector(String aSector) {
		_sector = aSector;
	}

	public String getDepartureDate() {
		return _departure_date;
	}

	public void setDepartureDate(String aDepartureDate) {
		_departure_date = aDepartureDate;
	}

	public String getDepartureTime() {
		return _departure_time;
	}

	public void setDepartureTime(String aDepartureTime) {
		_departure_time = aDepartureTime;
	}

	public String getArrivalDate() {
		return _arrival_date;
	}

	public void setArrivalDate(String aArrivalDate) {
		_arrival_date = aArrivalDate;
	}

	public String getArrivalTime() {
		return _arrival_time;
	}

	public void setArrivalTime(String aArrivalTime) {
		_arrival_time = aArrivalTime;
	}

	public String getAircraft() {
		return _aircraft;
	}

	public void setAircraft(String aAircraft) {
		_aircraft = aAircraft;
	}

	public String getFlightDay() {
		return _flight_day;
	}

	public void setFlightDay(String aFlightDay) {
		_flight_day = aFlightDay;
	}

	/**
	 * toString() writes this value under the literal tag EstimeateTime, so renaming the field or
	 * its accessors does not change that tag.
	 */
	public String getEstimeateTime() {
		return _estimeate_time;
	}

	public void setEstimeateTime(String aEstimeateTime) {
		_estimeate_time = aEstimeateTime;
	}

	public String getStopOver() {
		return _stop_over;
	}

	public void setStopOver(String aStopOver) {
		_stop_over = aStopOver;
	}

	public String getCarrier() {
		return _carrier;
	}

	public void setCarrier(String aCarrier) {
		_carrier = aCarrier;
	}

	public String getBasis() {
		return _basis;
	}

	public void setBasis(String aBasis) {
		_basis = aBasis;
	}

	/**
	 * Each field is first wrapped in its own tag string, and the tags are then appended in the
	 * order of the field declarations. Values are not escaped, so an unset carrier gives
	 * <Carrier>null</Carrier>.
	 */
	public String toString() {
		String str_flt_no = "<FlightNumber>" + _flight_number + "</FlightNumber>";
		String str_class = "<CabinClass>" + _cabin_class + "</CabinClass>";
		String str_sector = "<Sector>" + _sector + "</Sector>";
		String str_dep_date = "<DepartureDate>" + _departure_date + "</DepartureDate>";
		String str_dep_time = "<DepartureTime>" + _departure_time + "</DepartureTime>";
		String str_arr_date = "<ArrivalDate>" + _arrival_date + "</ArrivalDate>";
		String str_arr_time = "<ArrivalTime>" + _arrival_time + "</ArrivalTime>";
		String str_craft = "<Aircraft>" + _aircraft + "</Aircraft>";
		String str_flt_day = "<FlightDay>" + _flight_day + "</FlightDay>";
		String str_est = "<EstimeateTime>" + _estimeate_time + "</EstimeateTime>";
		String str_stop = "<StopOver>" + _stop_over + "</StopOver>";
		String str_car = "<Carrier>" + _carrier + "</Carrier>";
		String str_basis = "<Basis>" + _basis + "</Basis>";
		StringBuilder str_buf = new StringBuilder();
		str_buf.append("<CAOrderTicketFlightInfo>");
		str_buf.append(str_flt_no);
		str_buf.append(str_class);
		str_buf.append(str_sector);
		str_buf.append(str_dep_date);
		str_buf.append(str_dep_time);
		str_buf.append(str_arr_date);
		str_buf.append(str_arr_time);
		str_buf.append(str_craft);
		str_buf.append(str_flt_day);
		str_buf.append(str_est);
		str_buf.append(str_stop);
		str_buf.append(str_car);
		str_buf.append(str_basis);
		str_buf.append("</CAOrderTicketFlightInfo>");
		return str_buf.toString();
	}

	private String _flight_number;

	private String _cabin_class;

	private String _sector;

	private String _departure_date;

	private String _departure_time;

	private String _arrival_date;

	private String _arrival_time;

	private String _aircraft;

	private String _flight_day;

	private String _estimeate_time;

	private String _stop_over;

	private String _carrier;

	private String _basis;

}
