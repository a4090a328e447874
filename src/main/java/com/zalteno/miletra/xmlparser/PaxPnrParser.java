/*
 * Parses a booking reply into a CAOrderTicketPaxPnr, passing each Pax block to a shared
 * PaxContentReceiver and each Keynum block to a shared fare receiver. The PNR, total amount,
 * currency and payment flags are set directly as their elements close. Pax IDs select existing
 * member records in the target, so the target should already hold its member list before parsing.
 */
package com.zalteno.miletra.xmlparser;

import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFareInfo;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketMemberInfo;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketPaxPnr;
import com.zalteno.utils.xmlparser.XMLParser;

import org.xml.sax.Attributes;

public class PaxPnrParser extends XMLParser {
    PaxContentReceiver _pax_content_receiver = new PaxContentReceiver();
    FareInfoContentReceiver _fare_info_content_receiver = new FareInfoContentReceiver();
    CAOrderTicketPaxPnr _data = null;

    public String errorCode = null;
    public String errorMessage = null;

    public String getParserName() {
        return "PaxPnrParser";
    }

    public void setData(CAOrderTicketPaxPnr aData) {
        _data = aData;
    }

    public CAOrderTicketPaxPnr getData() {
        if (_data == null) {
            _data = new CAOrderTicketPaxPnr();
        }

        return _data;
    }

    @Override
    public void onReceiveElementStart(String qName, Attributes atts) {
        if (qName.equals("Pax")) {
            // -1 means no member was matched, which leaves info null so the receiver discards that
            // passenger's values.
            int index = -1;
            CAOrderTicketMemberInfo info = null;
            String index_str = "";
            if (atts.getLength() > 0) {
                index_str = atts.getValue("ID");
            }
            if (index_str != null && index_str.length() > 0) {
                // The ID is 1-based, so ID "2" selects the member at index 1. A non-numeric ID
                // makes Integer.parseInt throw.
                index = Integer.parseInt(index_str) - 1;
            }
            // Reads _data directly instead of through getData, so the instance with its member
            // list must be supplied by setData first. An ID past the end of the list leaves info
            // null.
            if (index != -1 && index < _data.getMemberInfosSize()) {
                info = _data.getMemberInfo(index);
            }
            _pax_content_receiver.setInfo(info);
            this.push(_pax_content_receiver);
        } else if (qName.equals("Keynum")) {
            CAOrderTicketFareInfo info = new CAOrderTicketFareInfo();
            this.getData().addFareInfo(info);
            _fare_info_content_receiver.setData(info);
            this.push(_fare_info_content_receiver);
        } else if (qName.equals("Payment_Option")) {
            // Both payment methods start enabled; the Credit and Paypal elements may turn them off.
            this.getData().setCreditPayment(true);
            this.getData().setPaypalPayment(true);
        }
    }

    @Override
    public void onReceiveElementFinished(String qName) {
        if (qName.equals("PNR")) {
            this.getData().setPnr(this.getValue());
        } else if (qName.equals("Total_Amount")) {
            this.getData().setTotalAmount(this.getValue());
        } else if (qName.equals("Currency")) {
            this.getData().setCurrency(this.getValue());
        } else if (qName.equals("Credit")) {
            // Only the exact text "Y" enables a method. Any other value, including "y" or an empty
            // string, disables it.
            this.getData().setCreditPayment(this.getValue().equals("Y"));
        } else if (qName.equals("Paypal")) {
            this.getData().setPaypalPayment(this.getValue().equals("Y"));
        } else if (qName.equals("ErrCode")) {
            this.errorCode = this.getValue();
        } else if (qName.equals("ErrMsg")) {
            this.errorMessage = this.getValue();
        }
    }

    @Override
    public void onReceiveDocumentStart() {
        this.errorCode = null;
        this.errorMessage = null;
    }

    @Override
    public void onReceiveDocumentFinished() {

    }
}
