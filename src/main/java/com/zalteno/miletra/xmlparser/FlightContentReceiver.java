/*
 * Builds the parts of one flight, passed in with setFlight, from a SET element. Each Segment
 * opening creates a new part and adds it to the flight. The child elements that follow set that
 * part's fields from their Value attribute when they open; element text is not used. Closing
 * Segment ends the current part, and closing SET clears the flight and pops.
 */
package com.zalteno.miletra.xmlparser;

import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFlightData;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFlightPart;
import com.zalteno.utils.xmlparser.XMLParser;

import org.xml.sax.Attributes;

public class FlightContentReceiver extends XMLParser {

	protected CAOrderTicketFlightData	_processing_flight	= null;
	protected CAOrderTicketFlightPart	_processing_part	= null;

	public FlightContentReceiver() {
		super();
	}

	public void onReceiverPushed() {
	}

	public void onReceiverPoped() {
	}

	public void setFlight(CAOrderTicketFlightData aFlight) {
		_processing_flight = aFlight;
	}

	public String getParserName() {
		return "FlightContentReceiver";
	}

	public void onReceiveElementStart(String qName, Attributes atts) {
		// An element with no attributes gives an empty string; one with attributes but no Value
		// gives null from Attributes.getValue.
		String value = "";
		if (atts.getLength() > 0) {
			value = atts.getValue("Value");
		}

		if (qName.equals("Segment")) {
			_processing_part = new CAOrderTicketFlightPart();
			_processing_flight.addPart(_processing_part);
		}
		else if (qName.equals("Carrier")) {
			_processing_part.setCarrier(value);
		}
		else if (qName.equals("Seg")) {
			// Seg holds origin and destination separated by spaces or tabs; e.g. "ABC XYZ" gives
			// departure ABC and arrival XYZ. A single code sets only the departure, and leading
			// whitespace makes the first component empty.
			String[] components = value.split("[ \t]+");
			if (components.length > 0) {
				_processing_part.setDepartureAirportCode(components[0]);
			}
			if (components.length > 1) {
				_processing_part.setArrivalAirportCode(components[1]);
			}
		}
		else if (qName.equals("DepTime")) {
			_processing_part.setDepartureTime(value);
		}
		else if (qName.equals("ArrTime")) {
			_processing_part.setArrivalTime(value);
		}
		else if (qName.equals("Craft")) {
			_processing_part.setCraft(value);
		}
		else if (qName.equals("ArrDate")) {
			_processing_part.setArrivalDate(value);
		}
		else if (qName.equals("DepDate")) {
			_processing_part.setDepartureDate(value);
		}
		else if (qName.equals("Travel")) {
			_processing_part.setTravel(value);
		}
		else if (qName.equals("Stop")) {
			_processing_part.setStopOver(value);
		}
		else if (qName.equals("Rbd")) {
			_processing_part.setRbd(value);
		}
		else if (qName.equals("OperateBy")) {
			_processing_part.setOperateBy(value);
		}
	}

	public void onReceiveElementFinished(String qName) {
		if (qName.equals("Segment")) {
			// Carrier, Seg and the other part fields must be nested inside a Segment, since
			// outside one there is no current part.
			_processing_part = null;
		}
		else if (qName.equals("SET")) {
			_processing_flight = null;
			pop();
		}
	}
}
