/*
 * Holds one onward flight segment as seven string fields, with a copy constructor and a toString
 * that renders them as an indented OnwardData element; CAPaxData keeps a list of these and copies
 * each one through the copy constructor.
 */
package com.zalteno.airlines.checkinobjs;

public class CAOnwardData {

	/**
	 * All seven fields start as empty strings, so getters return null only after a setter has been
	 * given null.
	 */
	private String _flight_number 		= "";	// FlightNumber
	private String _departure_date 		= ""; 	// DepartureDate
	private String _arrival_station 	= "";	// ArrivalStation
	private String _booking_class 		= "";	// BookingClass
	private String _booking_status 		= "";	// BookingStatus
	private String _seat_number 		= "";	// SeatNumber 
	private String _description 		= "";	// Description

	public CAOnwardData(){
		
	}
	
	/**
	 * Copies field by field from the argument, which must not be null or a NullPointerException is
	 * thrown; the strings are shared, which is enough for an independent copy because String is
	 * immutable.
	 */
	public CAOnwardData(CAOnwardData aOnwardData){	
		_flight_number 		= aOnwardData.getFlightNumber(); 
		_departure_date 	= aOnwardData.getDepartureDate(); 
		_arrival_station 	= aOnwardData.getArrivalStation(); 
		_booking_class 		= aOnwardData.getBookingClass(); 
		_booking_status 	= aOnwardData.getBookingStatus(); 
		_seat_number 		= aOnwardData.getSeatNumber(); 
		_description 		= aOnwardData.getDescription();
	}

	public String getFlightNumber(){
		return _flight_number;
	}

	public void setFlightNumber(String flightNumber){
		_flight_number = flightNumber;
	}

	public String getDepartureDate(){
		return _departure_date;
	}

	public void setDepartureDate(String departureDate){
		_departure_date = departureDate;
	}

	public String getArrivalStation(){
		return _arrival_station;
	}

	public void setArrivalStation(String arrivalStation){
		_arrival_station = arrivalStation;
	}

	public String getBookingClass(){
		return _booking_class;
	}

	public void setBookingClass(String bookingClass){
		_booking_class = bookingClass;
	}

	public String getBookingStatus(){
		return _booking_status;
	}

	public void setBookingStatus(String bookingStatus){
		_booking_status = bookingStatus;
	}

	public String getSeatNumber(){
		return _seat_number;
	}

	public void setSeatNumber(String seatNumber){
		_seat_number = seatNumber;
	}

	public String getDescription(){
		return _description;
	}

	public void setDescription(String description){
		_description = description;
	}

	/**
	 * Builds the text by concatenation at a fixed two-tab indent so it nests inside a parent
	 * element; with all defaults it yields nine lines: the open tag, seven empty elements such as
	 * an empty FlightNumber, and the close tag. Values go in as they are, with no escaping, and a
	 * null value prints as the word null.
	 */
	public String toString(){
		String tempStr = "";
		tempStr = tempStr+"\t\t<OnwardData>\n";
		tempStr = tempStr+"\t\t\t<FlightNumber>"+this.getFlightNumber()+"</FlightNumber>\n"; 
		tempStr = tempStr+"\t\t\t<DepartureDate>"+this.getDepartureDate()+"</DepartureDate>\n"; 
		tempStr = tempStr+"\t\t\t<ArrivalStation>"+this.getArrivalStation()+"</ArrivalStation>\n"; 
		tempStr = tempStr+"\t\t\t<BookingClass>"+this.getBookingClass()+"</BookingClass>\n"; 
		tempStr = tempStr+"\t\t\t<BookingStatus>"+this.getBookingStatus()+"</BookingStatus>\n"; 
		tempStr = tempStr+"\t\t\t<SeatNumber>"+this.getSeatNumber()+"</SeatNumber>\n"; 
		tempStr = tempStr+"\t\t\t<Description>"+this.getDescription()+"</Description>\n"; 
		tempStr = tempStr+"\t\t</OnwardData>\n";
		return tempStr;
	}


}
