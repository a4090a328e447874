/*
 * Fills one fare rule, supplied through setRule before this receiver is pushed, from the children
 * of a Fare_Rule element. Most children are text that is copied into the rule as each one closes.
 * Book_Cabin and Refund also carry a Value attribute that is read when they open, so each yields
 * two fields: the attribute and the element text. DPFlt_Limit and RTFlt_Limit add to lists, so
 * repeated elements accumulate, while the other fields keep only the last value. Closing Fare_Rule
 * clears the rule and pops.
 */
package com.zalteno.miletra.xmlparser;

import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFareRule;
import com.zalteno.utils.xmlparser.XMLParser;

import org.xml.sax.Attributes;

public class FareRuleContentReceiver extends XMLParser {

	private CAOrderTicketFareRule	_processing_fare_rule	= null;

	public FareRuleContentReceiver() {
		super();
	}

	public void setRule(CAOrderTicketFareRule aRule) {
		_processing_fare_rule = aRule;
	}

	public String getParserName() {
		return "FareRuleContentReceiver";
	}

	public void onReceiveElementStart(String qName, Attributes atts) {
		if (qName.equals("Book_Cabin")) {
			// The length check only tests that some attribute exists; if Book_Cabin has attributes
			// but none named Value, Attributes.getValue returns null and null is stored.
			if (atts.getLength() > 0) {
				_processing_fare_rule.setBookCabin(atts.getValue("Value"));
			}
		}
		else if (qName.equals("Book_Rbd")) {
			// attributes of Book_Rbd are ignored
		}
		else if (qName.equals("Refund")) {
			if (atts.getLength() > 0) {
				_processing_fare_rule.setRefund(atts.getValue("Value"));
			}
		}
	}

	public void onReceiveElementFinished(String qName) {
		if (qName.equals("Fare_Rule")) {
			// setRule must be called again before the next push, because later child events would
			// otherwise reach a null rule.
			_processing_fare_rule = null;
			pop();
		}
		else if (qName.equals("Segment")) {
			_processing_fare_rule.setSegment(getValue());
		}
		else if (qName.equals("Trip")) {
			_processing_fare_rule.setTrip(getValue());
		}
		else if (qName.equals("Adult_sale")) {
			_processing_fare_rule.setAdultSale(getValue());
		}
		else if (qName.equals("Child_sale")) {
			_processing_fare_rule.setChildSale(getValue());
		}
		else if (qName.equals("Sale_Period")) {
			_processing_fare_rule.setSalePeriod(getValue());
		}
		else if (qName.equals("Nop")) {
			_processing_fare_rule.setNop(getValue());
		}
		else if (qName.equals("ADVBKGD")) {
			_processing_fare_rule.setAdvbkgd(getValue());
		}
		else if (qName.equals("Dep_Period")) {
			_processing_fare_rule.setDepPeriod(getValue());
		}
		else if (qName.equals("Min_Date")) {
			_processing_fare_rule.setMinDate(getValue());
		}
		else if (qName.equals("Max_Date")) {
			_processing_fare_rule.setMaxDate(getValue());
		}
		else if (qName.equals("Min_Mon")) {
			_processing_fare_rule.setMinMon(getValue());
		}
		else if (qName.equals("Max_Mon")) {
			_processing_fare_rule.setMaxMon(getValue());
		}
		else if (qName.equals("Dep_Date")) {
			_processing_fare_rule.setDepDate(getValue());
		}
		else if (qName.equals("Not_Valid_After")) {
			_processing_fare_rule.setNotAvailableAfter(getValue());
		}
		else if (qName.equals("Book_Cabin")) {
			// This is Book_Cabin's element text, kept apart from the Value attribute captured when
			// the element opened.
			_processing_fare_rule.setBookCabinValue(getValue());
		}
		else if (qName.equals("Mile_Acc")) {
			_processing_fare_rule.setMileAcc(getValue());
		}
		else if (qName.equals("Route_Chg")) {
			_processing_fare_rule.setRouteChg(getValue());
		}
		else if (qName.equals("Endor_Chg")) {
			_processing_fare_rule.setEndorChg(getValue());
		}
		else if (qName.equals("Refund")) {
			_processing_fare_rule.setRefundValue(getValue());
		}
		else if (qName.equals("Other")) {
			_processing_fare_rule.setOther(getValue());
		}
		else if (qName.equals("DPFlt_Limit")) {
			// Each DPFlt_Limit adds another entry; e.g. three such elements give three departure
			// limits.
			_processing_fare_rule.addDepLimit(getValue());
		}
		else if (qName.equals("RTFlt_Limit")) {
			_processing_fare_rule.addRetLimit(getValue());
		}
		else if (qName.equals("Dep_Dow")) {
			_processing_fare_rule.setDepDow(getValue());
		}
		else if (qName.equals("Ret_Dow")) {
			_processing_fare_rule.setRetDow(getValue());
		}
	}
}
