/*
 * Fills a fare-info object from a fare response. Simple child elements are copied into it as they
 * close. Adult, child and infant fare elements and each Fare_Rule are handed to shared
 * sub-receivers, which are pushed with their target object already set. RBD and Basis values go to
 * the departure or the return list depending on whether Depart or Return opened most recently.
 * Closing Keynum drops the data object and pops, so the next getData call starts a fresh
 * CAOrderTicketFareInfo.
 */
package com.zalteno.miletra.xmlparser;

import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFare;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFareInfo;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFareRule;
import com.zalteno.utils.xmlparser.XMLParser;

import org.xml.sax.Attributes;

public class FareInfoContentReceiver extends XMLParser {

	private FareContentReceiver		_fare_content_receiver		= new FareContentReceiver();
	private FareRuleContentReceiver	_fare_rule_content_receiver	= new FareRuleContentReceiver();

	private CAOrderTicketFareInfo	_data						= null;

	/**
	 * Becomes true when a Return opens and false only when a Depart opens; closing Keynum does not
	 * reset it.
	 */
	boolean							_processing_return			= false;

	public FareInfoContentReceiver() {
		super();
	}

	public String getParserName() {
		return "FareInfoContentReceiver";
	}

	public void setData(CAOrderTicketFareInfo aData) {
		_data = aData;
	}

	public CAOrderTicketFareInfo getData() {
		if (_data == null) {
			_data = new CAOrderTicketFareInfo();
		}
		return _data;
	}

	public void onReceiveElementStart(String qName, Attributes atts) {
		if (qName.equals("Adult_Fare")) {
			CAOrderTicketFare fare = getData().getAdultFare();
			_fare_content_receiver.setFare(fare);
			push(_fare_content_receiver);
		}
		else if (qName.equals("Child_Fare")) {
			CAOrderTicketFare fare = getData().getChildFare();
			_fare_content_receiver.setFare(fare);
			push(_fare_content_receiver);
		}
		else if (qName.equals("Infant_Fare")) {
			CAOrderTicketFare fare = getData().getInfantFare();
			_fare_content_receiver.setFare(fare);
			push(_fare_content_receiver);
		}
		else if (qName.equals("Fare_Rule")) {
			// The rule is added to the list before it is filled; the rule receiver then sets its
			// fields through the same reference.
			CAOrderTicketFareRule rule = new CAOrderTicketFareRule();
			getData().addRule(rule);
			_fare_rule_content_receiver.setRule(rule);
			push(_fare_rule_content_receiver);
		}
		else if (qName.equals("Depart")) {
			_processing_return = false;
		}
		else if (qName.equals("Return")) {
			_processing_return = true;
		}
	}

	public void onReceiveElementFinished(String qName) {
		if (qName.equals("Keynum")) {
			// After this, getData builds a new empty object, so a caller that wants the result
			// must keep its own reference, taken from setData or from getData before Keynum
			// closes.
			_data = null;
			pop();
		}
		else if (qName.equals("Sub_Total")) {
			getData().setSubTotal(getValue());
		}
		else if (qName.equals("YQ")) {
			getData().setYq(getValue());
		}
		else if (qName.equals("VIA")) {
			getData().setVia(getValue());
		}
		else if (qName.equals("Currency")) {
			getData().setCurrency(getValue());
		}
		else if (qName.equals("UPGrade")) {
			getData().setUpGrade(getValue());
		}
		else if (qName.equals("RBD")) {
			// E.g. <Depart><RBD>Y</RBD></Depart><Return><RBD>B</RBD></Return> adds Y to the
			// departure list and B to the return list.
			if (_processing_return) {
				getData().addReturnRbd(getValue());
			}
			else {
				getData().addDepartureRbd(getValue());
			}
		}
		else if (qName.equals("Basis")) {
			if (_processing_return) {
				getData().addReturnBasis(getValue());
			}
			else {
				getData().addDepartureBasis(getValue());
			}
		}
		else if (qName.equals("Dep_Set_Allow")) {
			getData().setDepSetAllow(getValue());
		}
		else if (qName.equals("Ret_Set_Allow")) {
			getData().setRetSetAllow(getValue());
		}
	}

}
