/*
 * Holds one seat's number, status and attributes as plain strings, each starting empty, and
 * renders them as an indented SeatData XML fragment through toString; the copy constructor lets a
 * seat be duplicated without sharing the instance.
 */
package com.zalteno.airlines.checkinobjs;

public class CASeatData
{
	private String _seat_number = "";
	private String _seat_status = "";
	private String _seat_attributes = "";
	
	public CASeatData() {}
	
	/**
	 * Copies the three values through the source's getters; since strings are immutable, either
	 * object can later be changed through its setters without affecting the other.
	 */
	public CASeatData(CASeatData aSeatData)
	{
		_seat_number = aSeatData.getSeatNumber();
		_seat_status = aSeatData.getSeatStatus();
		_seat_attributes = aSeatData.getSeatAttributes();
	}

	public String getSeatNumber() { return _seat_number; }
	public void setSeatNumber(String seatNumber) { _seat_number = seatNumber; }
	public String getSeatStatus() { return _seat_status; }
	public void setSeatStatus(String seatStatus) { _seat_status = seatStatus; }
	public String getSeatAttributes() { return _seat_attributes; }
	public void setSeatAttributes(String seatAttributes) { _seat_attributes = seatAttributes; }
	
	//******************************************************************************************
	//
	//	XML representation
	//
	//******************************************************************************************
	public String toString()
	{
		// A field set to null appears as the text null inside its element, because string
		// concatenation converts it that way.
		String str = "";
		
		str += "\t\t<SeatData>\n";
		str += "\t\t\t<SeatNumber>" + getSeatNumber() + "</SeatNumber>\n";
		str += "\t\t\t<SeatStatus>" + getSeatStatus() + "</SeatStatus>\n";
		str += "\t\t\t<SeatAttributes>" + getSeatAttributes() + "</SeatAttributes>\n";
		str += "\t\t</SeatData>\n";
		
		return str;
	}
}
