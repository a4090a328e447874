/*
 * Holds one passenger's check-in record: seventeen scalar fields, strings and booleans, plus an
 * ordered list of CAOnwardData segments. The copy constructor duplicates the scalars and builds a
 * new list of copied segments, so CAPaxInfo can deep-copy its passengers through it. Segments are
 * handled by index through the add, get, remove and clean methods, and toString renders only the
 * scalar fields as a PaxData element.
 */
package com.zalteno.airlines.checkinobjs;

import java.util.Enumeration;
import java.util.Vector;

public class CAPaxData {

	/**
	 * String fields default to empty and boolean flags to false, so a fresh record renders as
	 * empty elements and false values.
	 */
	private String _pax_name 			= "";	// PaxName
	private boolean _check_in_status 	= false;// CheckInStatus
	private String _check_in_by 		= ""; 	// CheckInBy
	private String _seat_number 		= "";	// SeatNumber
	private boolean _infant 			= false;// Infant 
	private String _etkt_number 		= ""; 	// EtktNumber
	private String _spml 				= "";	// Spml 
	private String _sec_no 				= "";	// SecNo 
	private String _dyna_card_id 		= "";	// DynaCardId
	private String _dyna_card_type 		= ""; 	// DynaCardType
	private boolean _apis 				= false;// Apis 
	private String _bp_last_issused 	= "";	// BpLastIssused	 
	private String _gender 				= ""; 	// Gender
	private boolean _pax_selected 		= false;// PaxSelected
	private String _new_seat_number 	= "";	// NewSeatNumber
	private String _old_seat_number 	= ""; 	// OldSeatNumber
	private String _description 		= "";	// Description	

	/**
	 * Insertion order is kept and duplicates are allowed; the index-based methods below address
	 * entries by their position in this list.
	 */
	private Vector<CAOnwardData> _all_onward_data = new Vector<CAOnwardData>();

	public CAPaxData(){

	}

	/**
	 * Scalars are assigned directly, strings being immutable and booleans primitive, while the
	 * loop below gives the copy its own Vector of new CAOnwardData objects. For a source with two
	 * segments the copy gets two fresh segment objects, so setting a seat number on one of them
	 * leaves the source's segment unchanged.
	 */
	public CAPaxData(CAPaxData aPaxData){	
		_pax_name 			=  aPaxData.getPaxName();  
		_check_in_status 	=  aPaxData.isCheckInStatus();  
		_check_in_by 		=  aPaxData.getCheckInBy();  
		_seat_number 		=  aPaxData.getSeatNumber();  
		_infant 			=  aPaxData.isInfant();  
		_etkt_number 		=  aPaxData.getEtktNumber();  
		_spml 				=  aPaxData.getSpml();  
		_sec_no 			=  aPaxData.getSecNo();  
		_dyna_card_id 		=  aPaxData.getDynaCardId();  
		_dyna_card_type 	=  aPaxData.getDynaCardType();  
		_apis 				=  aPaxData.isApis();  
		_bp_last_issused 	=  aPaxData.getBpLastIssused();  
		_gender 			=  aPaxData.getGender();  
		_pax_selected 		=  aPaxData.isPaxSelected();  
		_new_seat_number 	=  aPaxData.getNewSeatNumber();  
		_old_seat_number 	=  aPaxData.getOldSeatNumber();  
		_description 		=  aPaxData.getDescription();  

		// Rereads getOnwardDataSize on each pass and copies in index order, so the copy keeps the
		// source's segment order; a source with no segments leaves the list empty.
		for(int x=0;x<aPaxData.getOnwardDataSize();x++)
			_all_onward_data.add(new CAOnwardData(aPaxData.getOnwardData(x)));
	}

	public String getPaxName(){
		return _pax_name;
	}

	public void setPaxName(String paxName){
		_pax_name = paxName;
	}

	public boolean isCheckInStatus(){
		return _check_in_status;
	}

	public void setCheckInStatus(boolean checkInStatus){
		_check_in_status = checkInStatus;
	}

	public String getCheckInBy(){
		return _check_in_by;
	}

	public void setCheckInBy(String checkInBy){
		_check_in_by = checkInBy;
	}

	public String getSeatNumber(){
		return _seat_number;
	}

	public void setSeatNumber(String seatNumber){
		_seat_number = seatNumber;
	}

	public boolean isInfant(){
		return _infant;
	}

	public void setInfant(boolean infant){
		_infant = infant;
	}

	public String getEtktNumber(){
		return _etkt_number;
	}

	public void setEtktNumber(String etktNumber){
		_etkt_number = etktNumber;
	}

	public String getSpml(){
		return _spml;
	}

	public void setSpml(String spml){
		_spml = spml;
	}

	public String getSecNo(){
		return _sec_no;
	}

	public void setSecNo(String secNo){
		_sec_no = secNo;
	}

	public String getDynaCardId(){
		return _dyna_card_id;
	}

	public void setDynaCardId(String dynaCardId){
		_dyna_card_id = dynaCardId;
	}

	public String getDynaCardType(){
		return _dyna_card_type;
	}

	public void setDynaCardType(String dynaCardType){
		_dyna_card_type = dynaCardType;
	}

	public boolean isApis(){
		return _apis;
	}

	public void setApis(boolean apis){
		_apis = apis;
	}

	public String getBpLastIssused(){
		return _bp_last_issused;
	}

	public void setBpLastIssused(String bpLastIssused){
		_bp_last_issused = bpLastIssused;
	}

	public String getGender(){
		return _gender;
	}

	public void setGender(String gender){
		_gender = gender;
	}

	public boolean isPaxSelected(){
		return _pax_selected;
	}

	public void setPaxSelected(boolean paxSelected){
		_pax_selected = paxSelected;
	}

	public String getNewSeatNumber(){
		return _new_seat_number;
	}

	public void setNewSeatNumber(String newSeatNumber){
		_new_seat_number = newSeatNumber;
	}

	public String getOldSeatNumber(){
		return _old_seat_number;
	}

	public void setOldSeatNumber(String oldSeatNumber){
		_old_seat_number = oldSeatNumber;
	}
	
	public String getDescription(){
		return _description;
	}

	public void setDescription(String description){
		_description = description;
	}

	/**
	 * Returns a live Enumeration over the list itself, not a snapshot, so adding or removing
	 * segments while it is in use changes what it yields.
	 */
	public Enumeration<CAOnwardData> getOnwardDatas(){
		return _all_onward_data.elements();
	}

	public int getOnwardDataSize(){
		return _all_onward_data.size();
	}

	/**
	 * Stores the reference given, so later changes to that object show through this record; null
	 * and duplicates are accepted and appended at the end.
	 */
	public void addOnwardData(CAOnwardData aOnwardData){
		_all_onward_data.add(aOnwardData);
	}

	/**
	 * The index must run from 0 to getOnwardDataSize() minus 1, otherwise Vector throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public CAOnwardData getOnwardData(int index){
		return _all_onward_data.get(index);
	}

	/**
	 * Removal shifts every later segment down by one, so removing index 0 from three segments
	 * moves the former indexes 1 and 2 to 0 and 1; an out-of-range index throws.
	 */
	public void removeOnwardData(int index){
		_all_onward_data.remove(index);
	}

	public void cleanOnwardData(){
		_all_onward_data.clear();
	}
	
	/**
	 * Emits nineteen lines: the open tag, one element per scalar field, and the close tag, with
	 * booleans written as true or false. The onward segments are not included, values are
	 * concatenated without escaping, and nulls print as null.
	 */
	public String toString(){
		String tempStr = "";
		tempStr = tempStr+"\t\t<PaxData>\n";
		tempStr = tempStr+"\t\t\t<PaxName>"+this.getPaxName()+"</PaxName>\n"; 
		tempStr = tempStr+"\t\t\t<CheckInStatus>"+this.isCheckInStatus()+"</CheckInStatus>\n"; 
		tempStr = tempStr+"\t\t\t<CheckInBy>"+this.getCheckInBy()+"</CheckInBy>\n"; 
		tempStr = tempStr+"\t\t\t<SeatNumber>"+this.getSeatNumber()+"</SeatNumber>\n"; 
		tempStr = tempStr+"\t\t\t<Infant>"+this.isInfant()+"</Infant>\n"; 
		tempStr = tempStr+"\t\t\t<EtktNumber>"+this.getEtktNumber()+"</EtktNumber>\n"; 
		tempStr = tempStr+"\t\t\t<Spml>"+this.getSpml()+"</Spml>\n"; 
		tempStr = tempStr+"\t\t\t<SecNo>"+this.getSecNo()+"</SecNo>\n"; 
		tempStr = tempStr+"\t\t\t<DynaCardId>"+this.getDynaCardId()+"</DynaCardId>\n"; 
		tempStr = tempStr+"\t\t\t<DynaCardType>"+this.getDynaCardType()+"</DynaCardType>\n"; 
		tempStr = tempStr+"\t\t\t<Apis>"+this.isApis()+"</Apis>\n"; 
		tempStr = tempStr+"\t\t\t<BpLastIssused>"+this.getBpLastIssused()+"</BpLastIssused>\n"; 
		tempStr = tempStr+"\t\t\t<Gender>"+this.getGender()+"</Gender>\n"; 
		tempStr = tempStr+"\t\t\t<PaxSelected>"+this.isPaxSelected()+"</PaxSelected>\n"; 
		tempStr = tempStr+"\t\t\t<NewSeatNumber>"+this.getNewSeatNumber()+"</NewSeatNumber>\n"; 
		tempStr = tempStr+"\t\t\t<OldSeatNumber>"+this.getOldSeatNumber()+"</OldSeatNumber>\n"; 
		tempStr = tempStr+"\t\t\t<Description>"+this.getDescription()+"</Description>\n"; 
		tempStr = tempStr+"\t\t</PaxData>\n";
		return tempStr;
	}

}
