/*
 * Sends check-in calls as SOAP requests and turns each reply into a result map. Each public call
 * method puts its string fields, the app language code and an empty strAppId into a map and hands
 * it to query. query escapes the values, wraps them in an envelope named after the operation,
 * posts it with WebService.soapRequest and reads the ResultData node. Most calls also send a
 * session id read from the shared eCheckInStatus singleton; the three login calls do not. A cancel
 * flag shared by all calls on one instance makes query return null instead of a map.
 */
package com.miletra.cimobile.service;

import android.content.ContentValues;
import android.content.Context;

import com.zalteno.app.AppLanguage;
import com.zalteno.miletra.apps.CIMobileServiceUrl;
import com.zalteno.miletra.apps.R;
import com.zalteno.miletra.apps.eCheckInStatus;
import com.zalteno.cps.WebService;
import com.zalteno.database.MemberProfileTable;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.eform.base.EmsReader;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class eCheckInService {
    /**
     * Volatile so that a cancel() from another thread is seen by the thread blocked in query.
     * Nothing resets it, so once it is set every later query on this instance returns null.
     */
    volatile boolean _canceled = false;

    /**
     * Does not interrupt a request already in flight; query only discards the response after
     * soapRequest returns.
     */
    public void cancel() {
        _canceled = true;
    }

    public boolean isCanceled() {
        return _canceled;
    }

    /**
     * Returns a map whose "result" key holds true or false. On a parsed reply "service_result"
     * holds the ResultData node. On failure "error_message" explains it, plus "error_code" when
     * the server sent one. Returns null instead when cancel() was called before the reply was
     * checked.
     */
    public Map<String, Object> query(final Context aContext, final String aServiceName, final String aServiceUrl,
            Map<String, String> aRequest) {
        StringBuilder request_str = new StringBuilder();
        Set<String> key_set = aRequest.keySet();
        // Elements follow the HashMap's iteration order, not the order in which the caller put the
        // fields.
        for (String name : key_set) {
            String value = aRequest.get(name);
            // A null value skips escaping, and String.format then writes it as the text "null".
            // The ampersand is replaced first so the entities made by the later replacements are
            // not escaped again: "A<B&C" becomes "A&lt;B&amp;C".
            if (value != null) {
                // escape XML special characters so values cannot alter the SOAP envelope
                value = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            }
            // Field names go in unescaped as both the opening and the closing tag, e.g. strPnrId
            // with value X gives <tem:strPnrId>X</tem:strPnrId>.
            request_str.append(String.format("<tem:%s>%s</tem:%s>", name, value, name));
        }
        //부족한 header, body를 채움
        String request = String.format("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:%s>%s</tem:%s></soapenv:Body></soapenv:Envelope>", aServiceName, request_str.toString(), aServiceName);
        // Filled in every branch below except cancellation, where it is replaced with null.
        Map<String, Object> result = new HashMap<String, Object>();

        WebService web_service = new WebService();
        // Blocks until the server replies; no extra headers are passed.
        String response = web_service.soapRequest(aServiceUrl, null, request);
        // Cancellation is checked only after the request has finished, so a cancelled call still
        // costs a full round trip.
        if (_canceled) {
            result = null;
        } else {
            if (response != null) {
                EmsNode response_node = EmsReader.readXmlFromString(response);
                if (response_node != null) {
                    EmsNode result_data = response_node.searchNodeByName("ResultData");
                    if (result_data != null) {
                        // ErrorCode alone decides success: the call counts as successful only when
                        // getChildValue returns null for it, whatever ErrorMessage holds.
                        String error_code = result_data.getChildValue("ErrorCode");
                        String error_message = result_data.getChildValue("ErrorMessage");
                        if (error_code == null) {
                            result.put("result", true);
                            result.put("service_result", result_data);
                        } else {
                            // The ResultData node is kept on failure too, so callers can read
                            // other fields from an error reply.
                            result.put("result", false);
                            result.put("error_code", error_code);
                            result.put("error_message", error_message);
                            result.put("service_result", result_data);
                        }
                    } else {
                        // A reply without ResultData, an unparsable reply and no reply at all each
                        // end with the same generic message and no error_code.
                        result.put("result", false);
                        result.put("error_message", aContext.getString(R.string.unknown_msg));
                    }
                } else {
                    result.put("result", false);
                    result.put("error_message", aContext.getString(R.string.unknown_msg));
                }
            } else {
                result.put("result", false);
                result.put("error_message", aContext.getString(R.string.unknown_msg));
            }
        }
        return result;
    }

    /**
     * Logs in with a booking reference and passenger name, and sends no session id.
     */
    public Map<String, Object> loginByPnr(final Context aContext, final String aPnrId, final String aLastName, final String aFirstName) {
        String language = AppLanguage.getLanguageCodeType1(aContext);
        Map<String, String> request = new HashMap<String, String>();
        request.put("strLastName", aLastName);
        request.put("strFirstName", aFirstName);
        request.put("strPnrId", aPnrId);
        request.put("strLanguage", language);
        request.put("strAppId", "");
        return query(aContext, "M01_LoginByPnr", CIMobileServiceUrl.CHECK_IN_LOGIN_BY_PNR_URL, request);
    }
    
    /**
     * Sends the card id and password together with the device_id stored in the local member
     * profile.
     */
    public Map<String, Object> loginByCardId(final Context aContext, final String aCardId, final String aPassword) {
        ContentValues member_profile = MemberProfileTable.loadMemberProfile(aContext);

        String device_id = member_profile.getAsString("device_id");
        String language = AppLanguage.getLanguageCodeType1(aContext);
        Map<String, String> request = new HashMap<String, String>();
        request.put("strCardId", aCardId);
        request.put("strPassword", aPassword);
        request.put("strLanguage", language);
        request.put("strAppId", "");
        request.put("strDeviceID", device_id);
        return query(aContext, "M13_LoginByCardId_2", CIMobileServiceUrl.CHECK_IN_LOGIN_BY_CARD_ID_2_URL, request);
    }
    
    /**
     * Needs no user input: the card number, the device id and the stored return_flag, which is
     * sent as strToken, all come from the local member profile.
     */
    public Map<String, Object> loginByCardToken(final Context aContext) {
        String language = AppLanguage.getLanguageCodeType1(aContext);
        ContentValues member_profile = MemberProfileTable.loadMemberProfile(aContext);

        String device_id = member_profile.getAsString("device_id");
        String card_no = member_profile.getAsString("card_no");
        String return_flag = member_profile.getAsString("return_flag");

        Map<String, String> request = new HashMap<String, String>();
        request.put("strCardId", card_no);
        request.put("strToken", return_flag);
        request.put("strDeviceID",device_id);
        request.put("strLanguage", language);
        request.put("strAppId", "");
        return query(aContext, "M14_LoginByCardToken", CIMobileServiceUrl.CHECK_IN_LOGIN_BY_CARD_TOKEN_URL, request);
    }

    /**
     * This call and every call below it send the session id from getSessionId, which is empty when
     * no user info is stored.
     */
    public Map<String, Object> selectPnrByCardId(final Context aContext, final String aCardId, final String aPnrId) {
        String session_id = getSessionId();
        String language = AppLanguage.getLanguageCodeType1(aContext);
        Map<String, String> request = new HashMap<String, String>();
        request.put("strSessionId", session_id);
        request.put("strCardId", aCardId);
        request.put("strPnrId", aPnrId);
        request.put("strLanguage", language);
        request.put("strAppId", "");
        return query(aContext, "M03_SelectPnr", CIMobileServiceUrl.CHECK_IN_SELECT_PNR_URL, request);
    }
    
    public Map<String, Object> assignFlight(final Context aContext) {
        String session_id = getSessionId();
        String language = AppLanguage.getLanguageCodeType1(aContext);
        Map<String, String> request = new HashMap<String, String>();
        request.put("strSessionId", session_id);
        request.put("strLanguage", language);
        request.put("strAppId", "");
        return query(aContext, "M04_AssignFlight", CIMobileServiceUrl.CHECK_IN_ASSIGN_FLIGHT_URL, request);
    }
    
    /**
     * All four passenger arguments are passed through as given; this method validates none of
     * them.
     */
    public Map<String, Object> checkIn(final Context aContext, final String aPaxName, final String aPaxGender, final String aSeatingPref, final String aReturnCheckIn) {
        String session_id = getSessionId();
        String language = AppLanguage.getLanguageCodeType1(aContext);
        Map<String, String> request = new HashMap<String, String>();
        request.put("strSessionId", session_id);
        request.put("strLanguage", language);
        request.put("strPaxName", aPaxName);
        request.put("strPaxGender", aPaxGender);
        request.put("strSeatingPref", aSeatingPref);
        request.put("strReturnCheckIn", aReturnCheckIn);
        request.put("strAppId", "");
        return query(aContext, "M05_CheckIn", CIMobileServiceUrl.CHECK_IN_CHECK_IN_URL, request);
    }
    
    public Map<String, Object> cancelCheckIn(final Context aContext, final String aPaxName) {
        String session_id = getSessionId();
        String language = AppLanguage.getLanguageCodeType1(aContext);
        Map<String, String> request = new HashMap<String, String>();
        request.put("strSessionId", session_id);
        request.put("strLanguage", language);
        request.put("strPaxName", aPaxName);
        request.put("strAppId", "");
        return query(aContext, "M06_CancelCheckIn", CIMobileServiceUrl.CHECK_IN_CANCEL_CHECK_IN_URL, request);
    }
    
    public Map<String, Object> getSeatMap(final Context aContext, final String aFlightNumber) {
        String session_id = getSessionId();
        String language = AppLanguage.getLanguageCodeType1(aContext);
        Map<String, String> request = new HashMap<String, String>();
        request.put("strSessionId", session_id);
        request.put("strLanguage", language);
        request.put("strFlightNumber", aFlightNumber);
        request.put("strAppId", "");
        return query(aContext, "M07_GetSeatMap", CIMobileServiceUrl.CHECK_IN_GET_SEAT_MAP_IN_URL, request);
    }
    
    /**
     * Sends the flight number, passenger name and requested seat; whether the change took effect
     * is reported only through the returned map.
     */
    public Map<String, Object> changeSeat(final Context aContext, final String aPaxName, final String aFlightNumber, final String aPaxNewSeat) {
        String session_id = getSessionId();
        String language = AppLanguage.getLanguageCodeType1(aContext);
        Map<String, String> request = new HashMap<String, String>();
        request.put("strSessionId", session_id);
        request.put("strLanguage", language);
        request.put("strFlightNumber", aFlightNumber);
        request.put("strPaxName", aPaxName);
        request.put("strPaxNewSeat", aPaxNewSeat);
        request.put("strAppId", "");
        return query(aContext, "M08_ChangeSeat", CIMobileServiceUrl.CHECK_IN_CHANGE_SEAT_IN_URL, request);
    }
    
    public Map<String, Object> getAllInfo(final Context aContext) {
        String session_id = getSessionId();
        String language = AppLanguage.getLanguageCodeType1(aContext);
        Map<String, String> request = new HashMap<String, String>();
        request.put("strSessionId", session_id);
        request.put("strLanguage", language);
        request.put("strAppId", "");
        return query(aContext, "M09_GetAllInfo", CIMobileServiceUrl.CHECK_IN_GET_ALL_INFO_URL, request);
    }
    
    public Map<String, Object> getBoardingPass(final Context aContext) {
        String session_id = getSessionId();
        String language = AppLanguage.getLanguageCodeType1(aContext);
        Map<String, String> request = new HashMap<String, String>();
        request.put("strSessionId", session_id);
        request.put("strLanguage", language);
        request.put("strAppId", "");
        return query(aContext, "M11_GetBoardingPass", CIMobileServiceUrl.CHECK_IN_GET_BOARDING_PASS_INFO_URL, request);
    }

    /**
     * Package-private. Reads SessionId from the userInfo node held by the eCheckInStatus
     * singleton, and falls back to an empty string when there is no node or, through the default
     * argument, no SessionId child.
     */
    String getSessionId() {
        EmsNode user_info = eCheckInStatus.getInstance().userInfo;
        return user_info != null ? user_info.getChildValue("SessionId", "") : "";
    }
}
