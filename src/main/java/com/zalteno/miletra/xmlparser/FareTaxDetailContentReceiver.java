/*
 * Fills one tax detail from the text of Tax_Item, Tax_Descript and Tax_amount as each one closes.
 * The fare receiver sets the detail through setDetail before it pushes this receiver. Opening tags
 * are ignored, and closing Tax_ID clears the detail and pops back to the fare receiver.
 */
package com.zalteno.miletra.xmlparser;

import com.zalteno.miletra.order_ticket_objs.CAOrderTicketTaxDetail;
import com.zalteno.utils.xmlparser.XMLParser;

import org.xml.sax.Attributes;

public class FareTaxDetailContentReceiver extends XMLParser {

	private CAOrderTicketTaxDetail	_processing_fare_tax_detail	= null;

	public FareTaxDetailContentReceiver() {
		super();
	}

	public void setDetail(CAOrderTicketTaxDetail aDetail) {
		_processing_fare_tax_detail = aDetail;
	}

	public String getParserName() {
		return "FareTaxDetailContentReceiver";
	}

	public void onReceiveElementStart(String qName, Attributes atts) {
	}

	public void onReceiveElementFinished(String qName) {
		if (qName.equals("Tax_ID")) {
			// The fare receiver added the detail to the fare before pushing, so dropping this
			// reference loses no data.
			_processing_fare_tax_detail = null;
			pop();
		}
		else if (qName.equals("Tax_Item")) {
			_processing_fare_tax_detail.setItem(getValue());
		}
		else if (qName.equals("Tax_Descript")) {
			_processing_fare_tax_detail.setDescription(getValue());
		}
		else if (qName.equals("Tax_amount")) {
			_processing_fare_tax_detail.setAmount(getValue());
		}
	}
}
