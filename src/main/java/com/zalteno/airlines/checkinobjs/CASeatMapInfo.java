/*
 * Describes the seat map of one flight: flight number, aircraft type and cabin class as strings,
 * plus an ordered list of seat rows. Rows are reached by index or by enumeration and can be
 * appended or removed. The copy constructor duplicates each row through CASeatRow's copy
 * constructor, which in turn copies each seat, so the copy shares no row or seat objects with the
 * source. toString writes only the three flight fields and leaves the rows out.
 */
package com.zalteno.airlines.checkinobjs;

import java.util.Enumeration;
import java.util.Vector;

public class CASeatMapInfo
{
	private String _flight_number = "";
	private String _aircraft_type = "";
	private String _cabin_class = "";
	
	private Vector<CASeatRow> _all_seat_row = new Vector<CASeatRow> ();

	public CASeatMapInfo() {}
	
	public CASeatMapInfo(CASeatMapInfo aSeatMapInfo)
	{
		_flight_number = aSeatMapInfo.getFlightNumber();
		_aircraft_type = aSeatMapInfo.getAircraftType();
		_cabin_class = aSeatMapInfo.getCabinClass();
		
		for (int i=0; i<aSeatMapInfo.getAllSeatRowSize(); i++)
		{
			_all_seat_row.add(new CASeatRow(aSeatMapInfo.getSeatRow(i)));
		}
	}
	
	public String getFlightNumber() { return _flight_number; }
	public void setFlightNumber(String flightNumber) { _flight_number = flightNumber; }
	public String getAircraftType() { return _aircraft_type; }
	public void setAircraftType(String aircraftType) { _aircraft_type = aircraftType; }
	public String getCabinClass() { return _cabin_class; }
	public void setCabinClass(String cabinClass) { _cabin_class = cabinClass; }
	
	/**
	 * The enumeration reads the live row list, so rows added or removed while it is in use change
	 * what it yields.
	 */
	public Enumeration<CASeatRow> getSeatRows() { return _all_seat_row.elements(); }
	public int getAllSeatRowSize() { return _all_seat_row.size(); }
	public void addSeatRow(CASeatRow aSeatRow) { _all_seat_row.add(aSeatRow); }
	/**
	 * An index outside 0 to getAllSeatRowSize()-1 throws ArrayIndexOutOfBoundsException;
	 * removeSeatRow shifts each later row down by one.
	 */
	public CASeatRow getSeatRow(int index) { return _all_seat_row.get(index); }
	public void removeSeatRow(int index) { _all_seat_row.remove(index); }
	public void removeAllSeatRow() { _all_seat_row.clear(); }
	
	//******************************************************************************************
	//
	//	XML representation
	//
	//******************************************************************************************
	public String toString()
	{
		String str = "";
		
		str += "\t\t<SeatMapInfo>\n";
		str += "\t\t\t<FlightNumber>" + getFlightNumber() + "</FlightNumber>\n";
		str += "\t\t\t<AircraftType>" + getAircraftType() + "</AircraftType>\n";
		str += "\t\t\t<CabinClass>" + getCabinClass() + "</CabinClass>\n";
		str += "\t\t</SeatMapInfo>\n";
		
		return str;
	}	
}
