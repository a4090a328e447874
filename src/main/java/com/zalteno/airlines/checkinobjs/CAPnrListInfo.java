/*
 * Holds a card id with an ordered list of CAPnrData records, which the copy constructor
 * deep-copies; toString renders only the card id.
 */
package com.zalteno.airlines.checkinobjs;

import java.util.Enumeration;
import java.util.Vector;

public class CAPnrListInfo {

	private String _card_id 	= ""; // CardId
	/**
	 * Raw Vector; only addPnrData and the copy constructor add to it, both with CAPnrData, so the
	 * cast in getPnrData holds.
	 */
	private Vector _all_pnr_data 	= new Vector();

	public CAPnrListInfo(){

	}

	public CAPnrListInfo(CAPnrListInfo aPnrListInfo){	
		_card_id = aPnrListInfo.getCardId(); 

		for(int x=0;x<aPnrListInfo.getAllPnrDataSize();x++)
			_all_pnr_data.add(new CAPnrData(aPnrListInfo.getPnrData(x)));
	}

	public String getCardId(){
		return _card_id;
	}

	public void setCardId(String cardId){
		_card_id = cardId;
	}

	/**
	 * Raw Enumeration over the live list; its elements need a cast to CAPnrData.
	 */
	public Enumeration getPnrDatas(){
		return _all_pnr_data.elements();
	}

	public int getAllPnrDataSize(){
		return _all_pnr_data.size();
	}

	public void addPnrData(CAPnrData aCAPnrData){
		_all_pnr_data.add(aCAPnrData);
	}

	public CAPnrData getPnrData(int index){
		return (CAPnrData)_all_pnr_data.get(index);
	}

	public void removePnrData(int index){
		_all_pnr_data.remove(index);
	}

	public void removeAllPnrData(){
		_all_pnr_data.clear();
	}

	public String toString(){
		String tempStr = "";
		tempStr = tempStr+"\t\t<PnrListInfo>\n";
		tempStr = tempStr+"\t\t\t<CardId>"+this.getCardId()+"</CardId>\n";
		tempStr = tempStr+"\t\t</PnrListInfo>\n"; 
		return tempStr;
	}


}
