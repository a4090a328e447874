/*
 * Fills a CAOrderTicketMemberInfo from a member-profile response. The card number is taken from
 * the Card attribute when DFP_No opens, and the other fields are taken from element text as each
 * element closes. ErrCode and ErrMsg go to public fields, which are cleared when a new document
 * starts.
 */
package com.zalteno.miletra.xmlparser;

import com.zalteno.miletra.order_ticket_objs.CAOrderTicketMemberInfo;
import com.zalteno.utils.xmlparser.XMLParser;

import org.xml.sax.Attributes;

public class MemberInfoParser extends XMLParser {
    CAOrderTicketMemberInfo _data = null;
    public String errorCode = null;
    public String errorMessage = null;

    public String getParserName() {
        return "MemberInfoParser";
    }

    public void setData(CAOrderTicketMemberInfo aData) {
        _data = aData;
    }

    /**
     * Creates an empty member info on first use when none was supplied through setData.
     */
    public CAOrderTicketMemberInfo getData() {
        if (_data == null) {
            _data = new CAOrderTicketMemberInfo();
        }

        return _data;
    }

    @Override
    public void onReceiveElementStart(String qName, Attributes atts) {
        if (qName.equals("DFP_No")) {
            // Only the attribute is read, so any text inside DFP_No is not used.
            this.getData().setDfpNumber(atts.getValue("Card"));
        }
    }

    @Override
    public void onReceiveElementFinished(String qName) {
        if (qName.equals("CardType")) {
            this.getData().setCardType(this.getValue());
        } else if (qName.equals("Name")) {
            this.getData().setPaxName(this.getValue());
        } else if (qName.equals("Title")) {
            this.getData().setTitle(this.getValue());
        } else if (qName.equals("Birth")) {
            this.getData().setBirthday(this.getValue());
        } else if (qName.equals("Mail")) {
            this.getData().setEmail(this.getValue());
        } else if (qName.equals("CellPhone")) {
            // The CellPhone text is stored with setCallPhone, the name this member-info type
            // provides.
            this.getData().setCallPhone(this.getValue());
        } else if (qName.equals("BussPhone")) {
            this.getData().setBussPhone(this.getValue());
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
