/*
 * Builds a flight-search result in a CAOrderTicketInstance from SAX-style element callbacks, with
 * nested content parsed by pushed receivers. A state flag records whether the parser is inside a
 * Dep_Flt or Ret_Flt block, so each SET element becomes a departure or a return flight. Keynum
 * elements add fare records, Cell elements add calendar cells, and ErrCode and ErrMsg fill the
 * public error fields. The three receivers are created once and reused, each pointed at a new
 * target object before it is pushed.
 */
package com.zalteno.miletra.xmlparser;

import com.zalteno.miletra.order_ticket_objs.CAOrderTicketCalendarCell;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFareInfo;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFlightData;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketInstance;
import com.zalteno.utils.xmlparser.XMLParser;

import org.xml.sax.Attributes;

public class GetFltListParser extends XMLParser {
    private static final int STATE_NONE = 0;
    private static final int STATE_DEP = 1;
    private static final int STATE_RET = 2;

    private CAOrderTicketInstance _data = null;
    private FlightContentReceiver _flight_content_receiver = new FlightContentReceiver();
    private FareInfoContentReceiver _fare_content_receiver = new FareInfoContentReceiver();
    private CalendarCellParser _calendar_cell_parser = new CalendarCellParser();
    public String errorCode = null;
    public String errorMessage = null;
    /**
     * One of STATE_NONE, STATE_DEP or STATE_RET. It is set when Dep_Flt or Ret_Flt opens and reset
     * when either closes, so a SET outside those blocks is not treated as a flight.
     */
    private int _flight_state = STATE_NONE;

    public GetFltListParser() {
    }

    public GetFltListParser(CAOrderTicketInstance aData) {
        setData(aData);
    }

    public String getParserName() {
        return "GetFltListParser";
    }

    public void setData(CAOrderTicketInstance aData) {
        _data = aData;
    }

    /**
     * Creates an empty instance on first use when none was supplied, so the callbacks never need a
     * null check.
     */
    public CAOrderTicketInstance getData() {
        if (_data == null) {
            _data = new CAOrderTicketInstance();
        }

        return _data;
    }

    @Override
    public void onReceiveDocumentStart() {
        this.errorCode = null;
        this.errorMessage = null;
    }

    @Override
    public void onReceiveDocumentFinished() {

    }

    @Override
    public void onReceiveElementStart(String qName, Attributes atts) {
        // This chain and the one below are separate ifs, but no element name matches both, so at
        // most one branch runs for each element.
        if (_flight_state != STATE_NONE && qName.equals("SET")) {
            CAOrderTicketFlightData flight_data = new CAOrderTicketFlightData();
            flight_data.setSetId(atts.getValue("ID"));
            // The same flight receiver is pointed at each new flight before it is pushed, so a
            // later SET replaces the target of an earlier one.
            _flight_content_receiver.setFlight(flight_data);
            if (_flight_state == STATE_DEP) {
                getData().addDepartureFlight(flight_data);
            } else if (_flight_state == STATE_RET) {
                getData().addReturnFlight(flight_data);
            }
            push(_flight_content_receiver);
        } else if (qName.equals("Keynum")) {
            CAOrderTicketFareInfo fare = new CAOrderTicketFareInfo();
            if (atts.getLength() > 0) {
                fare.setKeynumValue(atts.getValue("Value"));
            }
            this.getData().addFare(fare);
            _fare_content_receiver.setData(fare);
            push(_fare_content_receiver);
        }
        if (qName.equals("Dep_Flt")) {
            _flight_state = STATE_DEP;
            // Clearing on entry means each Dep_Flt block replaces the departure list rather than
            // appending to it, while fares and cells below are never cleared and keep accumulating
            // on a reused instance.
            this.getData().cleanDepartureFlights();
        } else if (qName.equals("Ret_Flt")) {
            _flight_state = STATE_RET;
            this.getData().cleanReturnFlights();
        } else if (qName.equals("Cell")) {
            String x_string = atts.getValue("X");
            String y_string = atts.getValue("Y");

            CAOrderTicketCalendarCell data = new CAOrderTicketCalendarCell();
            // Integer.parseInt throws NumberFormatException if X or Y is missing or not numeric.
            // For example X="3" Y="1" gives a cell with x 3 and y 1.
            data.setX(Integer.parseInt(x_string));
            data.setY(Integer.parseInt(y_string));

            _calendar_cell_parser.setData(data);
            push(_calendar_cell_parser);

            this.getData().addCell(data);
        }
    }

    @Override
    public void onReceiveElementFinished(String qName) {

        if (qName.equals("Dep_Flt") || qName.equals("Ret_Flt")) {
            _flight_state = STATE_NONE;
        } else if (qName.equals("ErrCode")) {
            this.errorCode = this.getValue();
        } else if (qName.equals("ErrMsg")) {
            this.errorMessage = this.getValue();
        }
    }
}
