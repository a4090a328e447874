/*
 * Receives the content of one Pax element and copies its fare values into a
 * CAOrderTicketMemberInfo chosen by the parser that pushed it. When the target is null the values
 * are read but dropped, and the closing Pax element clears the target and pops the receiver.
 */
package com.zalteno.miletra.xmlparser;

import com.zalteno.miletra.order_ticket_objs.CAOrderTicketMemberInfo;
import com.zalteno.utils.xmlparser.XMLParser;

import org.xml.sax.Attributes;

public class PaxContentReceiver extends XMLParser{
    CAOrderTicketMemberInfo _info = null;

    public String getParserName() {
        return "PaxContentReceiver";
    }
    
    public void setInfo(CAOrderTicketMemberInfo aInfo) {
        _info = aInfo;
    }
    
    public void onReceiveElementStart(String qName, Attributes atts) {
        
    }
    
    public void onReceiveElementFinished(String qName) {
        if (qName.equals("Pax")) {
            // Clearing the target before popping keeps a later Pax that finds no matching member
            // from writing into the previous passenger.
            _info = null;
            this.pop();
        } else if (_info != null) {
            if (qName.equals("Pax_Name")) {
                _info.setPaxName(this.getValue());
            } else if (qName.equals("Fare")) {
                _info.setFare(this.getValue());
            } else if (qName.equals("Discount")) {
                _info.setDiscount(this.getValue());
            } else if (qName.equals("After_Discount")) {
                _info.setAfterDiscount(this.getValue());
            } else if (qName.equals("Tax")) {
                _info.setTax(this.getValue());
            } else if (qName.equals("Sub_Total")) {
                _info.setSubTotal(this.getValue());
            }
        }
    }
    
}
