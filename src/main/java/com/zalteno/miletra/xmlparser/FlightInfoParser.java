/*
 * Fills a single flight-info record from the text of the children of a Flt element, storing each
 * value as its element closes; opening tags and document start and finish are ignored. getData
 * creates the record on first use if none was set. Closing Flt pops the parser but keeps the
 * record, so it can still be read afterwards.
 */
package com.zalteno.miletra.xmlparser;

import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFlightInfo;
import com.zalteno.utils.xmlparser.XMLParser;

import org.xml.sax.Attributes;

public class FlightInfoParser extends XMLParser {

	CAOrderTicketFlightInfo	_data	= null;

	public FlightInfoParser() {
		super();
	}

	public String getParserName() {
		return "FlightInfoParser";
	}

	public void setData(CAOrderTicketFlightInfo aData) {
		_data = aData;
	}

	public CAOrderTicketFlightInfo getData() {
		if (_data == null) {
			_data = new CAOrderTicketFlightInfo();
		}
		return _data;
	}

	public void onReceiveDocumentStart() {
	}

	public void onReceiveDocumentFinished() {
	}

	public void onReceiveElementStart(String qName, Attributes atts) {
	}

	/**
	 * Each child maps to one setter, and a repeated child overwrites the earlier value; e.g. two
	 * Flno elements leave only the second.
	 */
	public void onReceiveElementFinished(String qName) {
		if (qName.equals("Flt")) {
			pop();
		}
		else if (qName.equals("Flno")) {
			getData().setFlightNumber(getValue());
		}
		else if (qName.equals("Class")) {
			getData().setCabinClass(getValue());
		}
		else if (qName.equals("Sector")) {
			getData().setSector(getValue());
		}
		else if (qName.equals("Fldt")) {
			getData().setDepartureDate(getValue());
		}
		else if (qName.equals("Fltm")) {
			getData().setDepartureTime(getValue());
		}
		else if (qName.equals("Ardt")) {
			getData().setArrivalDate(getValue());
		}
		else if (qName.equals("Artm")) {
			getData().setArrivalTime(getValue());
		}
		else if (qName.equals("AirType")) {
			getData().setAircraft(getValue());
		}
		else if (qName.equals("Dayowk")) {
			getData().setFlightDay(getValue());
		}
		else if (qName.equals("EstimeateTime")) {
			getData().setEstimeateTime(getValue());
		}
		else if (qName.equals("Stopstn")) {
			getData().setStopOver(getValue());
		}
		else if (qName.equals("CsFlno")) {
			getData().setCarrier(getValue());
		}
		else if (qName.equals("Basis")) {
			getData().setBasis(getValue());
		}
	}
}
