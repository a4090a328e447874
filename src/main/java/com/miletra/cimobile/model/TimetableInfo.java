/*
 * Holds one flight's timetable entry as plain strings: flight number, operator, departure and
 * arrival airport code, station, terminal, date and time, flying time, aircraft, stop-over, fly
 * and return dates, and a description. Each value starts as an empty string, and setters store
 * whatever they are given without parsing or checking, so date and time formats are up to the
 * caller. toString renders the entry as an indented XML-like block, and clone builds a separate
 * copy through the same setters.
 */
package com.miletra.cimobile.model;

public class TimetableInfo {
	/**
	 * Every field starts as an empty string rather than null, so an unset value prints as an empty
	 * tag in toString.
	 */
	private String _flight_no = "";
	private String _operated_by = "";
	private String _departure_ap_code = "";
	private String _departure_station_name = "";
	private String _departure_terminal = "";
	/**
	 * Dates and times stay unparsed strings, and no format is enforced anywhere in this class.
	 */
	private String _departure_date = "";
	private String _departure_time = "";
	private String _arrival_ap_code = "";
	private String _arrival_station_name = "";
	private String _arrival_terminal = "";
	private String _arrival_date = "";
	private String _arrival_time = "";
	private String _fly_time = "";
	/**
	 * Backs setAircraft and getAircraft; the field's spelling differs from the accessor names, so
	 * search by the accessors.
	 */
	private String _aircarft = "";
	private String _stop_over = "";
	private String _fly_date = "";
	private String _return_date = "";
	private String _description = "";

	/**
	 * Re-assigns empty strings that the field initializers already set; fields not listed here
	 * keep their initializer value, which is also empty.
	 */
	public TimetableInfo() {
		_flight_no = "";

		_operated_by = "";

		_departure_ap_code = "";
		_departure_station_name = "";
		_departure_terminal = "";
		_departure_date = "";
		_departure_time = "";

		_arrival_ap_code = "";
		_arrival_station_name = "";
		_arrival_date = "";
		_arrival_time = "";

		_fly_time = "";

		_aircarft = "";
		_stop_over = "";
		_fly_date = "";
	}

	/**
	 * Every setter stores the reference as given, including null, which toString would then print
	 * as the text null through string concatenation.
	 */
	public void setFlightNo(String aFlightNo) {
		_flight_no = aFlightNo;
	}

	public String getFlightNo() {
		return _flight_no;
	}

	public void setOperatedBy(String aOperatedBy) {
		_operated_by = aOperatedBy;
	}

	public String getOperatedBy() {
		return _operated_by;
	}

	public void setDepartureAPCode(String aDepartureAPCode) {
		_departure_ap_code = aDepartureAPCode;
	}

	public String getDepartureAPCode() {
		return _departure_ap_code;
	}

	public void setDepartureStationName(String aDepartureStationName) {
		_departure_station_name = aDepartureStationName;
	}

	public String getDepartureStationName() {
		return _departure_station_name;
	}

	public void setDepartureTerminal(String aDepartureTerminal) {
		_departure_terminal = aDepartureTerminal;
	}

	public String getDepartureTerminal() {
		return _departure_terminal;
	}

	public void setDepartureDate(String aDepartureDate) {
		_departure_date = aDepartureDate;
	}

	public String getDepartureDate() {
		return _departure_date;
	}

	public void setDepartureTime(String aDepartureTime) {
		_departure_time = aDepartureTime;
	}

	public String getDepartureTime() {
		return _departure_time;
	}

	public void setArrivalAPCode(String aArrivalAPCode) {
		_arrival_ap_code = aArrivalAPCode;
	}

	public String getArrivalAPCode() {
		return _arrival_ap_code;
	}

	public void setArrivalStationName(String aArrivalStationName) {
		_arrival_station_name = aArrivalStationName;
	}

	public String getArrivalStationName() {
		return _arrival_station_name;
	}

	public void setArrivalTerminal(String aArrivalTerminal) {
		_arrival_terminal = aArrivalTerminal;
	}

	public String getArrivalTerminal() {
		return _arrival_terminal;
	}

	public void setArrivalDate(String aArrivalDate) {
		_arrival_date = aArrivalDate;
	}

	public String getArrivalDate() {
		return _arrival_date;
	}

	public void setArrivalTime(String aArrivalTime) {
		_arrival_time = aArrivalTime;
	}

	public String getArrivalTime() {
		return _arrival_time;
	}

	public void setFlyTime(String aFlyTime) {
		_fly_time = aFlyTime;
	}

	public String getFlyTime() {
		return _fly_time;
	}

	public void setAircraft(String aAircraft) {
		_aircarft = aAircraft;
	}

	public String getAircraft() {
		return _aircarft;
	}

	public void setStopOver(String aStopOver) {
		_stop_over = aStopOver;
	}

	public String getStopOver() {
		return _stop_over;
	}

	public void setFlyDate(String aFlyDate) {
		_fly_date = aFlyDate;
	}

	public String getFlyDate() {
		return _fly_date;
	}

	public void setReturnDate(String aValue) {
		_return_date = aValue;
	}

	public String getReturnDate() {
		return _return_date;
	}

	public void setDescription(String aValue) {
		_description = aValue;
	}

	public String getDescription() {
		return _description;
	}

	/**
	 * Builds the block by repeated concatenation, with three tabs on the wrapper tags and four on
	 * each child line, and every line ends in a newline, so it nests at a fixed depth inside an
	 * enclosing document. Values are inserted verbatim in the order: flight number, the departure
	 * group, the arrival group, then the remaining fields.
	 */
	public String toString() {
		String str = "";

		// The wrapper tag is spelled TimeTableInfo, with a capital second T, unlike the class
		// name; anything matching on the tag must use this spelling.
		str += "\t\t\t<TimeTableInfo>\n";
		str += "\t\t\t\t<FlightNo>" + getFlightNo() + "</FlightNo>\n";

		str += "\t\t\t\t<DepartureAPCode>" + getDepartureAPCode() + "</DepartureAPCode>\n";
		str += "\t\t\t\t<DepartureTerminal>" + getDepartureTerminal() + "</DepartureTerminal>\n";
		str += "\t\t\t\t<DepartureStationName>" + getDepartureStationName() + "</DepartureStationName>\n";
		str += "\t\t\t\t<DepartureDate>" + getDepartureDate() + "</DepartureDate>\n";
		str += "\t\t\t\t<DepartureTime>" + getDepartureTime() + "</DepartureTime>\n";

		str += "\t\t\t\t<ArrivalAPCode>" + getArrivalAPCode() + "</ArrivalAPCode>\n";
		str += "\t\t\t\t<ArrivalTerminal>" + getArrivalTerminal() + "</ArrivalTerminal>\n";
		str += "\t\t\t\t<ArrivalStationName>" + getArrivalStationName() + "</ArrivalStationName>\n";
		str += "\t\t\t\t<ArrivalDate>" + getArrivalDate() + "</ArrivalDate>\n";
		str += "\t\t\t\t<ArrivalTime>" + getArrivalTime() + "</ArrivalTime>\n";

		str += "\t\t\t\t<FlyTime>" + getFlyTime() + "</FlyTime>\n";
		str += "\t\t\t\t<Aircraft>" + getAircraft() + "</Aircraft>\n";
		str += "\t\t\t\t<StopOver>" + getStopOver() + "</StopOver>\n";
		str += "\t\t\t\t<FlyDate>" + getFlyDate() + "</FlyDate>\n";
		str += "\t\t\t\t<ReturnDate>" + getReturnDate() + "</ReturnDate>\n";
		str += "\t\t\t\t<Description>" + getDescription() + "</Description>\n";

		str += "\t\t\t</TimeTableInfo>\n";

		return str;
	}

	/**
	 * Creates a fresh instance and copies all eighteen fields through their setters; strings are
	 * immutable, so sharing the references still yields an independent copy. The return type is
	 * Object, so callers must cast to TimetableInfo.
	 */
	public Object clone() {
		TimetableInfo info = new TimetableInfo();

		info.setFlightNo(getFlightNo());

		info.setOperatedBy(getOperatedBy());

		info.setDepartureAPCode(getDepartureAPCode());
		info.setDepartureTerminal(getDepartureTerminal());
		info.setDepartureStationName(getDepartureStationName());
		info.setDepartureDate(getDepartureDate());
		info.setDepartureTime(getDepartureTime());

		info.setArrivalAPCode(getArrivalAPCode());
		info.setArrivalTerminal(getArrivalTerminal());
		info.setArrivalStationName(getArrivalStationName());
		info.setArrivalDate(getArrivalDate());
		info.setArrivalTime(getArrivalTime());

		info.setFlyTime(getFlyTime());

		info.setAircraft(getAircraft());
		info.setStopOver(getStopOver());
		info.setFlyDate(getFlyDate());
		info.setReturnDate(getReturnDate());
		info.setDescription(getDescription());

		return info;
	}
}
