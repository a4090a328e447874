/*
 * Records the result of a payment in a CAOrderTicketInstance: ticket numbers, card details and one
 * flight info object for each Flt element. Each Flt gets its own new FlightInfoParser pushed to
 * fill a newly added CAOrderTicketFlightInfo, and the other values come from element text as their
 * elements close. Unlike the other parsers in this package, it does not clear errorCode and
 * errorMessage when a document starts.
 */
package com.zalteno.miletra.xmlparser;

import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFlightInfo;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketInstance;
import com.zalteno.utils.xmlparser.XMLParser;

import org.xml.sax.Attributes;

public class PaymentIssueParser extends XMLParser {
    CAOrderTicketInstance _data = null;
    public String errorCode = null;
    public String errorMessage = null;

    public String getParserName() {
        return "PaymentIssueParser";
    }

    public CAOrderTicketInstance getData() {
        if (_data == null) {
            _data = new CAOrderTicketInstance();
        }

        return _data;
    }

    public void setData(CAOrderTicketInstance aData) {
        _data = aData;
    }

    /**
     * Because nothing is reset here, error fields from a previous parse stay until new ErrCode or
     * ErrMsg elements replace them.
     */
    @Override
    public void onReceiveDocumentStart() {

    }

    @Override
    public void onReceiveDocumentFinished() {

    }

    @Override
    public void onReceiveElementStart(String qName, Attributes atts) {
        if (qName.equals("Flt")) {
            FlightInfoParser parser = new FlightInfoParser();
            CAOrderTicketFlightInfo data = new CAOrderTicketFlightInfo();
            // The flight info is added to the instance before it is filled, so it appears in the
            // list even if its Flt element has no content.
            this.getData().addFlightInfo(data);
            parser.setData(data);
            this.push(parser);
        }
    }

    @Override
    public void onReceiveElementFinished(String qName) {
        if (qName.equals("Tkt_Number")) {
            // Each Tkt_Number element adds a new entry rather than replacing one, so a reply with
            // three tickets yields three numbers.
            this.getData().addTicketNumber(this.getValue());
        } else if (qName.equals("Card_Type")) {
            this.getData().getCardInfo().setType(this.getValue());
        } else if (qName.equals("Card_Num")) {
            this.getData().getCardInfo().setNumber(this.getValue());
        } else if (qName.equals("Card_Exp")) {
            this.getData().getCardInfo().setExpired(this.getValue());
        } else if (qName.equals("Card_Holer")) {
            // The element name Card_Holer is matched exactly as written, and the value is stored
            // through setHoler.
            this.getData().getCardInfo().setHoler(this.getValue());
        } else if (qName.equals("Approve_Code")) {
            this.getData().getCardInfo().setApproveCode(this.getValue());
        } else if (qName.equals("ErrCode")) {
            this.errorCode = this.getValue();
        } else if (qName.equals("ErrMsg")) {
            this.errorMessage = this.getValue();
        }
    }
}
