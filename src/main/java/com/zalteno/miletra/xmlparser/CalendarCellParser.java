/*
 * Fills one calendar cell from a Cell element. It reads the X and Y attributes when the element
 * opens, and it stores the text of the date, price, status, lower price and currency children as
 * each one closes. getData creates the cell lazily if setData supplied none, and the parser pops
 * itself when Cell ends.
 */
package com.zalteno.miletra.xmlparser;

import com.zalteno.miletra.order_ticket_objs.CAOrderTicketCalendarCell;
import com.zalteno.utils.xmlparser.XMLParser;

import org.xml.sax.Attributes;

public class CalendarCellParser extends XMLParser {

	CAOrderTicketCalendarCell	_data	= null;

	public CalendarCellParser() {
		super();
	}

	public String getParserName() {
		return "CalendarCellParser";
	}

	public void setData(CAOrderTicketCalendarCell aData) {
		_data = aData;
	}

	public CAOrderTicketCalendarCell getData() {
		if (_data == null) {
			_data = new CAOrderTicketCalendarCell();
		}
		return _data;
	}

	/**
	 * Integer.parseInt throws NumberFormatException when X or Y is missing (null) or is not a
	 * whole number; e.g. X="3" sets 3.
	 */
	public void onReceiveElementStart(String qName, Attributes atts) {
		if (qName.equals("Cell")) {
			String x_string = atts.getValue("X");
			String y_string = atts.getValue("Y");
			getData().setX(Integer.parseInt(x_string));
			getData().setY(Integer.parseInt(y_string));
		}
	}

	public void onReceiveElementFinished(String qName) {
		if (qName.equals("Cell")) {
			// The data object is kept after the pop, so getData still returns the filled cell.
			pop();
		}
		else if (qName.equals("Dep_Date")) {
			getData().setDepartureDate(getValue());
		}
		else if (qName.equals("Ret_Date")) {
			getData().setReturnDate(getValue());
		}
		else if (qName.equals("Price")) {
			getData().setPrice(getValue());
		}
		else if (qName.equals("Status")) {
			getData().setStatus(getValue());
		}
		else if (qName.equals("Lower_Price")) {
			getData().setLowerPrice(getValue());
		}
		else if (qName.equals("Currency")) {
			getData().setCurrency(getValue());
		}
	}
}
