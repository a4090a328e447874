/*
 * Collects the order amount, an order id and any error reply from a response, writing them into a
 * CAOrderTicketInstance. The two discount values are kept as strings in fields and only combined
 * into the total amount when getData is called, so the value read after parsing reflects
 * everything seen so far.
 */
package com.zalteno.miletra.xmlparser;

import com.zalteno.miletra.order_ticket_objs.CAOrderTicketInstance;
import com.zalteno.utils.xmlparser.XMLParser;

import org.xml.sax.Attributes;

public class GetOrderAmountParser extends XMLParser {
    CAOrderTicketInstance _data = null;
    String _after_discount = "";
    String _total_discount = "";
    public String errorCode = null;
    public String errorMessage = null;

    public String getParserName() {
        return "GetOrderAmountParser";
    }

    /**
     * Rebuilds the total on every call. After_Discount "1200" with Total_Discount "200" gives
     * "1200-200", and with no Total_Discount it gives just "1200". Both fields keep their values
     * from any earlier parse.
     */
    public CAOrderTicketInstance getData() {
        if (_data == null) {
            _data = new CAOrderTicketInstance();
        }

        if (_total_discount.length() > 0) {
            _data.setTotalAmount(_after_discount + "-" + _total_discount);
        } else {
            _data.setTotalAmount(_after_discount);
        }

        return _data;
    }

    public void setData(CAOrderTicketInstance aData) {
        _data = aData;
    }

    @Override
    public void onReceiveDocumentStart() {
        this.errorCode = null;
        this.errorMessage = null;
    }

    @Override
    public void onReceiveElementStart(String qName, Attributes atts) {

    }

    @Override
    public void onReceiveElementFinished(String qName) {
        if (qName.equals("After_Discount")) {
            _after_discount = this.getValue();
        } else if (qName.equals("Total_Discount")) {
            _total_discount = this.getValue();
        } else if (qName.equals("Order_ID")) {
            // Calling getData here writes a total from only the discounts seen so far, so the
            // final total depends on calling getData again after parsing ends.
            this.getData().getCardInfo().setTokenId(this.getValue());
        } else if (qName.equals("ErrCode")) {
            this.errorCode = this.getValue();
        } else if (qName.equals("ErrMsg")) {
            this.errorMessage = this.getValue();
        }
    }

}
