/*
 * Holds one booking segment of a PNR as nine string fields: flight number, two forms of the
 * departure date, departure and arrival stations with their names, booking status and the PNR id.
 * CAPnrListInfo collects these and copies them through the copy constructor, and toString renders
 * them as an indented PnrData element.
 */
package com.zalteno.airlines.checkinobjs;

public class CAPnrData {

	/**
	 * Every field starts as an empty string, so a fresh record renders nine empty elements.
	 */
	private String _flight_number 			= ""; 	// FlightNumber
	/**
	 * Kept separately from the departure date below; nothing here converts between the two, so
	 * each must be set on its own.
	 */
	private String _full_departure_date 	= ""; 	// FullDepartureDate
	private String _departure_date 			= ""; 	// DepartureDate
	private String _departure_station 		= ""; 	// DepartureStation
	private String _departure_station_name = ""; 	// DepartureStationName
	private String _arrival_station 		= ""; 	// ArrivalStation
	private String _arrival_station_name 	= ""; 	// ArrivalStationName
	private String _booking_status 			= ""; 	// BookingStatus
	private String _pnr_id 					= ""; 	// PnrId
	
	public CAPnrData(){

	}

	/**
	 * Copies field by field, and the argument must not be null. Sharing the String references is
	 * enough for an independent copy, since strings cannot change and this class holds no mutable
	 * members.
	 */
	public CAPnrData(CAPnrData aPnrData){	
		_flight_number 			= aPnrData.getFlightNumber();
		_full_departure_date 	= aPnrData.getFullDepartureDate();
		_departure_date 		= aPnrData.getDepartureDate();
		_departure_station 		= aPnrData.getDepartureStation();
		_departure_station_name = aPnrData.getDepartureStationName();
		_arrival_station 		= aPnrData.getArrivalStation();
		_arrival_station_name 	= aPnrData.getArrivalStationName();
		_booking_status 		= aPnrData.getBookingStatus();
		_pnr_id					= aPnrData.getPnrId();		
	}

	public String getFlightNumber(){
		return _flight_number;
	}
	
	public void setFlightNumber(String flightNumber){
		_flight_number = flightNumber;
	}
	
	public String getFullDepartureDate(){
		return _full_departure_date;
	}
	
	public void setFullDepartureDate(String fullDepartureDate){
		_full_departure_date = fullDepartureDate;
	}
	
	public String getDepartureDate(){
		return _departure_date;
	}
	
	public void setDepartureDate(String departureDate){
		_departure_date = departureDate;
	}
	
	public String getDepartureStation(){
		return _departure_station;
	}
	
	public void setDepartureStation(String departureStation){
		_departure_station = departureStation;
	}
	
	public String getDepartureStationName(){
		return _departure_station_name;
	}
	
	public void setDepartureStationName(String departureStationName){
		_departure_station_name = departureStationName;
	}
	
	public String getArrivalStation(){
		return _arrival_station;
	}
	
	public void setArrivalStation(String arrivalStation){
		_arrival_station = arrivalStation;
	}
	
	public String getArrivalStationName(){
		return _arrival_station_name;
	}
	
	public void setArrivalStationName(String arrivalStationName){
		_arrival_station_name = arrivalStationName;
	}
	
	public String getBookingStatus(){
		return _booking_status;
	}
		
	public void setBookingStatus(String bookingStatus){
		_booking_status = bookingStatus;
	}
	
	public String getPnrId(){
		return _pnr_id;
	}
		
	public void setPnrId(String pnrId){
		_pnr_id = pnrId;
	}

	/**
	 * Produces eleven lines at a two-tab indent: the open tag, one element per field in
	 * declaration order, and the close tag. A null field prints as the word null, and values are
	 * not escaped, so any markup characters in them pass straight into the text.
	 */
	public String toString(){
		String tempStr = "";
		tempStr = tempStr+"\t\t<PnrData>\n";
		tempStr = tempStr+"\t\t\t<FlightNumber>"+this.getFlightNumber()+"</FlightNumber>\n"; 
		tempStr = tempStr+"\t\t\t<FullDepartureDate>"+this.getFullDepartureDate()+"</FullDepartureDate>\n"; 
		tempStr = tempStr+"\t\t\t<DepartureDate>"+this.getDepartureDate()+"</DepartureDate>\n"; 
		tempStr = tempStr+"\t\t\t<DepartureStation>"+this.getDepartureStation()+"</DepartureStation>\n"; 
		tempStr = tempStr+"\t\t\t<DepartureStationName>"+this.getDepartureStationName()+"</DepartureStationName>\n"; 
		tempStr = tempStr+"\t\t\t<ArrivalStation>"+this.getArrivalStation()+"</ArrivalStation>\n"; 
		tempStr = tempStr+"\t\t\t<ArrivalStationName>"+this.getArrivalStationName()+"</ArrivalStationName>\n"; 
		tempStr = tempStr+"\t\t\t<BookingStatus>"+this.getBookingStatus()+"</BookingStatus>\n"; 
		tempStr = tempStr+"\t\t\t<PnrId>"+this.getPnrId()+"</PnrId>\n"; 
		tempStr = tempStr+"\t\t</PnrData>\n";
		return tempStr;
	}

}
