/*
 * Reads a card-info response. Card type, number, expiry, holder and approval code are copied from
 * element text into a card-info object as each element closes, and ErrCode and ErrMsg go into the
 * public error fields. The card object can be supplied through the constructor or setData;
 * otherwise it is created on the first getData call. This parser has no closing element on which
 * it pops.
 */
package com.zalteno.miletra.xmlparser;

import com.zalteno.miletra.order_ticket_objs.CAOrderTicketCardInfo;
import com.zalteno.utils.xmlparser.XMLParser;

import org.xml.sax.Attributes;

public class GetCardInfoParser extends XMLParser {

	private CAOrderTicketCardInfo	_data			= null;
	/**
	 * Both stay null unless the response contains ErrCode or ErrMsg, so a null errorCode means no
	 * error element was seen.
	 */
	public String					errorCode		= null;
	public String					errorMessage	= null;

	public GetCardInfoParser() {
		super();
	}

	public GetCardInfoParser(CAOrderTicketCardInfo aData) {
		super();
		_data = aData;
	}

	public String getParserName() {
		return "GetCardInfoParser";
	}

	public void setData(CAOrderTicketCardInfo aData) {
		_data = aData;
	}

	public CAOrderTicketCardInfo getData() {
		if (_data == null) {
			_data = new CAOrderTicketCardInfo();
		}
		return _data;
	}

	public void onReceiveDocumentStart() {
	}

	public void onReceiveDocumentFinished() {
	}

	public void onReceiveElementStart(String qName, Attributes atts) {
	}

	public void onReceiveElementFinished(String qName) {
		if (qName.equals("Card_Type")) {
			getData().setType(getValue());
		}
		else if (qName.equals("Card_Num")) {
			getData().setNumber(getValue());
		}
		else if (qName.equals("Card_Exp")) {
			getData().setExpired(getValue());
		}
		else if (qName.equals("Card_Holer")) {
			getData().setHoler(getValue());
		}
		else if (qName.equals("Approve_Code")) {
			getData().setApproveCode(getValue());
		}
		else if (qName.equals("ErrCode")) {
			errorCode = getValue();
		}
		else if (qName.equals("ErrMsg")) {
			errorMessage = getValue();
		}
	}
}
