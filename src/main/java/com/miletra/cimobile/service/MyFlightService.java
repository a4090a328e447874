/*
 * Looks up a passenger's booked flights with a SOAP 1.2 GetMyFlightByDevice call. Three query
 * helpers search by member card, PNR or ticket number, passing empty strings for the fields that
 * search does not take. The service returns an XML document as the text of
 * GetMyFlightByDeviceResult, which is parsed a second time; a Code node inside it marks an error.
 * getMyFlight waits on WebService.soapRequest and registers that request under the object lock so
 * that cancel() can abort it; once canceled it returns null.
 */
package com.miletra.cimobile.service;

import android.content.Context;
import android.text.TextUtils;

import com.miletra.cimobile.utils.DebugLogger;
import com.zalteno.app.AppLanguage;
import com.zalteno.miletra.apps.CIMobileServiceUrl;
import com.zalteno.miletra.apps.R;
import com.zalteno.cps.WebService;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.eform.base.EmsReader;

import java.util.HashMap;

public class MyFlightService {

    public static final String TAG = "MyFlightService";

    volatile boolean _canceled = false;
    WebService _web_service = null;

    /**
     * The flag is set first, so the pending call returns null even if no request is registered
     * yet; any Throwable from aborting is logged and ignored.
     */
    public void cancel() {
        _canceled = true;
        synchronized(this) {
            if (_web_service != null) {
                try {
                    _web_service.cancel();
                } catch (Throwable ex){
                    DebugLogger.println(TAG, ex);
                }
            }
        }
    }

    public boolean isCanceled() {
        return _canceled;
    }

    public HashMap<String,Object> queryByCardNumber(Context aContext, String aCardNum, String aCardPwd, String aDeviceId) {
        return getMyFlight(aContext, "MEMBER", "", "", "", aCardNum, aCardPwd, aDeviceId);
    }

    public HashMap<String,Object> queryByPnr(Context aContext, String aPnr, String aFirstName, String aLastName, String aDeviceId) {
        // The name is sent as first/last, e.g. "A" and "B" give "A/B"; a null part appears as
        // "null".
        String pax_name = aFirstName + "/" + aLastName;
        return getMyFlight(aContext, "PNR", aPnr, "", pax_name, "", "", aDeviceId);
    }

    public HashMap<String,Object> queryByTicketNumber(Context aContext, String aTktNum, String aFirstName, String aLastName, String aDeviceId) {
        String pax_name = aFirstName + "/" + aLastName;
        return getMyFlight(aContext, "TKTNO", "", aTktNum, pax_name, "", "", aDeviceId);
    }

    public HashMap<String,Object> getMyFlight(Context aContext,
                                              String aSearchFunction,
                                              String aPnr,
                                              String aTktNum,
                                              String aPaxName,
                                              String aCardNum,
                                              String aCardPwd,
                                              String aDeviceId) {

        String service_url = CIMobileServiceUrl.MYFLIGHT;

        // Eight %s slots are filled in order: the language code, then the seven arguments, each
        // entity-encoded.
        String request_str = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:tem=\"http://tempuri.org/\">" +
                "<soap:Body>" +
                "<tem:GetMyFlightByDevice xmlns=\"http://tempuri.org/\">" +
                "<tem:inp_lan>%s</tem:inp_lan>" +
                "<tem:inp_search_function>%s</tem:inp_search_function>" +
                "<tem:inp_pnr>%s</tem:inp_pnr>" +
                "<tem:inp_tkt_num>%s</tem:inp_tkt_num>" +
                "<tem:inp_pax_name>%s</tem:inp_pax_name>" +
                "<tem:inp_card_num>%s</tem:inp_card_num>" +
                "<tem:inp_card_pwd>%s</tem:inp_card_pwd>" +
                "<tem:inDeviceID>%s</tem:inDeviceID>"+
                "</tem:GetMyFlightByDevice>" +
                "</soap:Body>" +
                "</soap:Envelope>";

        request_str = String.format(request_str,
                AppLanguage.getLanguageCodeType1(aContext),
                escapeXml(aSearchFunction),
                escapeXml(aPnr),
                escapeXml(aTktNum),
                escapeXml(aPaxName),
                escapeXml(aCardNum),
                escapeXml(aCardPwd),
                escapeXml(aDeviceId));

        DebugLogger.println(TAG, "[getMyFlight] search_function: " + aSearchFunction);

        HashMap<String, Object> result = new HashMap<String, Object>();

        WebService web_service = new WebService();
        synchronized(this) {
            _web_service = web_service;
        }
        // The second argument is sent as the SOAP action for GetMyFlightByDevice.
        String service_response = web_service.soapRequest(service_url, "http://tempuri.org/GetMyFlightByDevice", request_str);
        synchronized(this) {
            _web_service = null;
        }

        // A cancel during the call discards the response, and the method returns null instead of a
        // map.
        if (_canceled) {
            result = null;
        } else {
            try {
                if (service_response != null) {
                    EmsNode responseNode = EmsReader.readXmlFromString(service_response);
                    if (responseNode != null) {
                        EmsNode getFlightStatus = responseNode.searchNodeByName("GetMyFlightByDeviceResult");
                        if (getFlightStatus != null) {
                            // The result element's text is itself XML, so it is parsed again and
                            // responseNode is replaced by the inner document.
                            if(getFlightStatus.getValue()!=null){
                                responseNode = EmsReader.readXmlFromString(getFlightStatus.getValue());
                                EmsNode Err_Code = responseNode.searchNodeByName("Code");
                                // No Code node means success, and the whole inner document is
                                // stored under ems_node.
                                if (Err_Code == null) {
                                    result.put("ems_node", responseNode);
                                    result.put("result", true);
                                } else {
                                    result.put("result", false);
                                    result.put("ErrCode", Err_Code.getValue());
                                    // Message order is a non-blank Message node first, then the
                                    // unknown text for codes 080 and 081, otherwise the no-result
                                    // text. ErrCode always holds the raw code; e.g. Code 081 with
                                    // no Message gives error_message set to unknown_msg.
                                    if (responseNode.searchNodeByName("Message") != null && responseNode.searchNodeByName("Message").getValue("").trim().length() != 0) {
                                        result.put("error_message", responseNode.searchNodeByName("Message").getValue());
                                    } else if (Err_Code.getValue().equals("080") || Err_Code.getValue().equals("081")) {
                                        result.put("result", false);
                                        result.put("error_message", aContext.getString(R.string.unknown_msg));
                                    } else {
                                        result.put("result", false);
                                        result.put("error_message", aContext.getString(R.string.noreult_msg));
                                    }
                                }
                            }else{ //ResultData是空的
                                result.put("result", false);
                                result.put("error_message", aContext.getString(R.string.noreult_msg));
                            }
                        } else {
                            // A missing result element counts as no result, while a null response
                            // or an unparsable outer document gets the unknown message.
                            result.put("result", false);
                            result.put("error_message", aContext.getString(R.string.noreult_msg));
                        }
                    } else {
                        result.put("result", false);
                        result.put("error_message", aContext.getString(R.string.unknown_msg));
                    }
                } else {
                    result.put("result", false);
                    result.put("error_message", aContext.getString(R.string.unknown_msg));
                }
            } catch (Throwable ex){
                DebugLogger.println(TAG, ex);
                result.put("result", false);
                result.put("error_message", aContext.getString(R.string.unknown_msg));
            }
        }

        return result;
    }

    /**
     * Entities are encoded by TextUtils.htmlEncode; null passes through and String.format then
     * prints it as "null".
     */
    private static String escapeXml(String aValue) {
        if (aValue == null) {
            return null;
        }
        return TextUtils.htmlEncode(aValue);
    }

    private String dummyTktData() {
        String dd = "<ResultData><MyFlight_Count Part=\"1\"><My_Pnr><![CDATA[ABC123]]></My_Pnr><My_Name><![CDATA[DOE/JOHN]]></My_Name><My_TktNo><![CDATA[0000000000001]]></My_TktNo><My_FlightNo><![CDATA[CI0924]]></My_FlightNo><My_Operated /><My_Rbd><![CDATA[V]]></My_Rbd><My_Seat /><My_Fltdt><![CDATA[2014/12/21 21:20]]></My_Fltdt><My_Arrdt><![CDATA[2014/12/21 22:55]]></My_Arrdt><My_Itinerary><![CDATA[HKGTPE]]></My_Itinerary><Departure_Terminal><![CDATA[1]]></Departure_Terminal><Arrival_Terminal><![CDATA[1]]></Arrival_Terminal><My_TktCondition><![CDATA[已搭乘]]></My_TktCondition><My_Cabin><![CDATA[經濟艙]]></My_Cabin><My_StationInfo><![CDATA[SAMPLE CARRIER LTD.SAMPLE BRANCH OFFICENO.1, SAMPLE RD.SAMPLE CITY 000TEL 0000000FAX 00-00000000          00-00000001]]></My_StationInfo><My_IfTktFirst><![CDATA[Y]]></My_IfTktFirst><My_Meat /><My_TktStatus><![CDATA[HK]]></My_TktStatus><My_Mail /></MyFlight_Count><MyFlight_Count Part=\"2\"><My_Pnr><![CDATA[ABC123]]></My_Pnr><My_Name><![CDATA[DOE/JOHN]]></My_Name><My_TktNo><![CDATA[0000000000001]]></My_TktNo><My_FlightNo><![CDATA[CI0927]]></My_FlightNo><My_Operated /><My_Rbd><![CDATA[V]]></My_Rbd><My_Seat /><My_Fltdt><![CDATA[2015/01/12 19:30]]></My_Fltdt><My_Arrdt><![CDATA[2015/01/12 21:15]]></My_Arrdt><My_Itinerary><![CDATA[TPEHKG]]></My_Itinerary><Departure_Terminal><![CDATA[1]]></Departure_Terminal><Arrival_Terminal><![CDATA[1]]></Arrival_Terminal><My_TktCondition><![CDATA[未使用]]></My_TktCondition><My_Cabin><![CDATA[經濟艙]]></My_Cabin><My_StationInfo><![CDATA[SAMPLE CARRIER LTD.                BOOK BY FAX OR EMAILSAMPLE BRANCH OFFICE               FAX:SUITE 1 , SAMPLE HOUSE ,           00000000 OR 00000001SAMPLE PLACE , 1 SAMPLE ROAD ,     E-MAIL:SAMPLE CITY                        booking@carrier.exampleTEL 00000002]]></My_StationInfo><My_IfTktFirst><![CDATA[N]]></My_IfTktFirst><My_Meat /><My_TktStatus><![CDATA[HK]]></My_TktStatus><My_Mail /></MyFlight_Count><My_TktInfo><Tkt_Limit><![CDATA[不可背書轉讓/可退票(手續費:400HKD)/不可更改航點及行程路線]]></Tkt_Limit><Credit_Number><![CDATA[XXXXXXXX********]]></Credit_Number><Third_Payment><![CDATA[無]]></Third_Payment><Extra_Purchase /><Tkt_Validate><![CDATA[2015/12/21 ~ 2016/01/21]]></Tkt_Validate></My_TktInfo></ResultData>";

        return  dd;
    }

}
