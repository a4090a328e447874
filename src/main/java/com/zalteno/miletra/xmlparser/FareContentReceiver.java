/*
 * Fills one fare (adult, child or infant), handed in through setFare before this receiver is
 * pushed. Total, Value and Tax text goes into that fare. A Tax_Detail opening clears the fare's
 * details, and each Tax_ID inside it adds a new detail carrying its ID attribute and pushes the
 * shared tax-detail receiver to fill it. Closing any of the three fare elements clears the fare
 * reference and pops.
 */
package com.zalteno.miletra.xmlparser;

import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFare;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketTaxDetail;
import com.zalteno.utils.xmlparser.XMLParser;

import org.xml.sax.Attributes;

public class FareContentReceiver extends XMLParser {

	private CAOrderTicketFare				_processing_fare			= null;
	/**
	 * One tax-detail receiver is reused for every Tax_ID, which works because each Tax_ID closes
	 * and pops before the next one opens.
	 */
	private FareTaxDetailContentReceiver	_tax_detail_receiver	= new FareTaxDetailContentReceiver();

	public FareContentReceiver() {
		super();
	}

	public String getParserName() {
		return "FareContentReceiver";
	}

	public void setFare(CAOrderTicketFare aFare) {
		_processing_fare = aFare;
	}

	public void onReceiveElementStart(String qName, Attributes atts) {
		if (qName.equals("Tax_Detail")) {
			_processing_fare.cleanDetails();
		}
		else if (qName.equals("Tax_ID")) {
			CAOrderTicketTaxDetail detail = new CAOrderTicketTaxDetail();
			detail.setSetId(atts.getValue("ID"));
			_processing_fare.addDetail(detail);
			_tax_detail_receiver.setDetail(detail);
			push(_tax_detail_receiver);
		}
	}

	public void onReceiveElementFinished(String qName) {
		if (qName.equals("Adult_Fare") || qName.equals("Child_Fare") || qName.equals("Infant_Fare")) {
			// setFare must be called again before the next push, because Total, Value or Tax
			// arriving after this would reach a null fare.
			_processing_fare = null;
			pop();
		}
		else if (qName.equals("Total")) {
			_processing_fare.setTotal(getValue());
		}
		else if (qName.equals("Value")) {
			_processing_fare.setValue(getValue());
		}
		else if (qName.equals("Tax")) {
			_processing_fare.setTax(getValue());
		}
	}
}
