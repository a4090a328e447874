/*
 * Groups a flight's passengers: summary values such as counts, type, class and seating preference,
 * plus an ordered list of CAPaxData records. The copy constructor copies the summaries and
 * deep-copies each passenger through CAPaxData's copy constructor, which in turn copies that
 * passenger's segments. The counts are plain settable ints; no code here derives them from the
 * list, so keeping them consistent with getAllPaxDataSize is up to the caller.
 */
package com.zalteno.airlines.checkinobjs;

import java.util.Enumeration;
import java.util.Vector;

public class CAPaxInfo {

	/**
	 * Strings default to empty, counts to 0 and the return flag to false.
	 */
	private String	_flight_number 			= "";	//FlightNumber
	private int		_pax_count				= 0;	//PaxCount 
	private String	_pax_type 				= ""; 	//PaxType
	private int		_pax_check_in_count 	= 0; 	//PaxCheckInCount
	private int		_pax_uncheck_in_count 	= 0; 	//PaxUnCheckInCount
	private String	_ticket_class			= ""; 	//TicketClass
	private String	_seating_pref 			= ""; 	//SeatingPref
	private boolean	_return_check_in 		= false;//ReturnCheckIn 
	private int		_selected_pax_count 	= 0; 	//SelectedPaxCount
	private String	_check_code 			= ""; 	//CheckCode
	
	/**
	 * Ordered list of passenger records; the index-based methods below address entries by
	 * position, and duplicates are allowed.
	 */
	private Vector<CAPaxData> _all_pax_data = new Vector<CAPaxData>();

	public CAPaxInfo(){

	}

	/**
	 * Throws NullPointerException for a null argument; the loop gives the copy its own passenger
	 * objects, so with three passengers the copy holds three new CAPaxData instances and changes
	 * to them do not reach the source.
	 */
	public CAPaxInfo(CAPaxInfo aPaxInfo){	
		_flight_number 			= aPaxInfo.getFlightNumber(); 
		_pax_count 				= aPaxInfo.getPaxCount(); 
		_pax_type 				= aPaxInfo.getPaxType(); 
		_pax_check_in_count 	= aPaxInfo.getPaxCheckInCount(); 
		_pax_uncheck_in_count 	= aPaxInfo.getPaxUnCheckInCount(); 
		_ticket_class 			= aPaxInfo.getTicketClass();
		_seating_pref 			= aPaxInfo.getSeatingPref(); 
		_return_check_in 		= aPaxInfo.isReturnCheckIn(); 
		_selected_pax_count 	= aPaxInfo.getSelectedPaxCount();
		_check_code 			= aPaxInfo.getCheckCode(); 
		

		for(int x=0;x<aPaxInfo.getAllPaxDataSize();x++)
			_all_pax_data.add(new CAPaxData(aPaxInfo.getPaxData(x)));
	}

	public String getFlightNumber(){
		return _flight_number;
	}

	public void setFlightNumber(String flightNumber){
		_flight_number = flightNumber;
	}

	public int getPaxCount(){
		return _pax_count;
	}

	public void setPaxCount(int paxCount){
		_pax_count = paxCount;
	}

	public String getPaxType(){
		return _pax_type;
	}

	public void setPaxType(String paxType){
		_pax_type = paxType;
	}

	public int getPaxCheckInCount(){
		return _pax_check_in_count;
	}

	public void setPaxCheckInCount(int paxCheckInCount){
		_pax_check_in_count = paxCheckInCount;
	}

	public int getPaxUnCheckInCount(){
		return _pax_uncheck_in_count;
	}

	public void setPaxUnCheckInCount(int paxUnCheckInCount){
		_pax_uncheck_in_count = paxUnCheckInCount;
	}

	public String getTicketClass(){
		return _ticket_class;
	}

	public void setTicketClass(String ticketClass){
		_ticket_class = ticketClass;
	}

	public String getSeatingPref(){
		return _seating_pref;
	}

	public void setSeatingPref(String seatingPref){
		_seating_pref = seatingPref;
	}

	public boolean isReturnCheckIn(){
		return _return_check_in;
	}

	public void setReturnCheckIn(boolean returnCheckIn){
		_return_check_in = returnCheckIn;
	}

	public int getSelectedPaxCount(){
		return _selected_pax_count;
	}

	public void setSelectedPaxCount(int selectedPaxCount){
		_selected_pax_count = selectedPaxCount;
	}
	
	public String getCheckCode(){
		return _check_code;
	}
		
	public void setCheckCode(String checkCode){
		_check_code = checkCode;
	}
			
	public Enumeration<CAPaxData> getPaxDatas(){
		return _all_pax_data.elements();
	}

	public int getAllPaxDataSize(){
		return _all_pax_data.size();
	}

	public void addPaxData(CAPaxData aPaxData){
		_all_pax_data.add(aPaxData);
	}

	/**
	 * Valid indexes run from 0 to getAllPaxDataSize() minus 1; any other index makes Vector throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public CAPaxData getPaxData(int index){
		return _all_pax_data.get(index);
	}

	/**
	 * Later records shift down by one after a removal, so an index held from before no longer
	 * points at the same passenger.
	 */
	public void removePaxData(int index){
		_all_pax_data.remove(index);
	}
	
	public void removeAllPaxData(){
		_all_pax_data.clear();
	}
		
	/**
	 * Writes nine scalar fields inside PaxInfo; CheckCode and the passenger records are not part
	 * of the output. A pax count of 2 renders as a PaxCount element containing 2.
	 */
	public String toString(){
		String tempStr = "";
		tempStr = tempStr+"\t\t<PaxInfo>\n";
		tempStr = tempStr+"\t\t\t<FlightNumber>"+this.getFlightNumber()+"</FlightNumber>\n"; 
		tempStr = tempStr+"\t\t\t<PaxCount>"+this.getPaxCount()+"</PaxCount>\n"; 
		tempStr = tempStr+"\t\t\t<PaxType>"+this.getPaxType()+"</PaxType>\n"; 
		tempStr = tempStr+"\t\t\t<PaxCheckInCount>"+this.getPaxCheckInCount()+"</PaxCheckInCount>\n"; 
		tempStr = tempStr+"\t\t\t<PaxUnCheckInCount>"+this.getPaxUnCheckInCount()+"</PaxUnCheckInCount>\n"; 
		tempStr = tempStr+"\t\t\t<TicketClass>"+this.getTicketClass()+"</TicketClass>\n"; 
		tempStr = tempStr+"\t\t\t<SeatingPref>"+this.getSeatingPref()+"</SeatingPref>\n"; 
		tempStr = tempStr+"\t\t\t<ReturnCheckIn>"+this.isReturnCheckIn()+"</ReturnCheckIn>\n"; 
		tempStr = tempStr+"\t\t\t<SelectedPaxCount>"+this.getSelectedPaxCount()+"</SelectedPaxCount>\n"; 
		tempStr = tempStr+"\t\t</PaxInfo>\n";
		return tempStr;
	}

	
}
