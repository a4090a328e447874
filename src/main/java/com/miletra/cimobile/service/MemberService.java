/*
 * Builds SOAP 1.2 requests for a set of member-account operations, sends each one synchronously
 * through a WebService, and turns the reply into a HashMap that callers read by string keys. Every
 * request method runs the same steps: escape the inputs into a fixed envelope template, publish
 * the WebService so cancel() can reach it from another thread, block on soapRequest, then parse
 * the reply twice, because the operation's ...Result element holds a second XML document as its
 * text. Only a ReturnCode of "000" in that inner document counts as success; any other outcome
 * puts "result" false and an "error_message". A cancelled instance returns null instead of a map,
 * and nothing here clears the flag, so every later call on that instance also returns null. Six
 * operations post to MEMBER_SERVICE_DFPS, and the three mail operations post to
 * MEMBER_SERVICE_EMAIL.
 */
package com.miletra.cimobile.service;

import android.content.Context;
import android.text.TextUtils;

import com.zalteno.miletra.apps.CIMobileServiceUrl;
import com.zalteno.miletra.apps.R;
import com.zalteno.cps.WebService;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.eform.base.EmsReader;

import java.util.HashMap;

/**
 * One instance can be shared by a thread running a request and another thread calling cancel();
 * this object's monitor guards _web_service, while _canceled is volatile so it can be read without
 * the lock.
 */
public class MemberService {
    /**
     * Written as the Username of the dfpSOAPHeader in every request, inserted as-is without xml()
     * escaping, so it must not contain XML markup characters.
     */
    private final static String USERNAME = "YOUR_SERVICE_USERNAME";
    /**
     * Written as the header Password in every request, also inserted without escaping, under the
     * same rule as USERNAME.
     */
    private final static String PASSWORD = "YOUR_SERVICE_PASSWORD";
    /**
     * Set by cancel() and read by each request method only after soapRequest returns; volatile
     * makes a write from the cancelling thread visible to the requesting thread without taking the
     * lock.
     */
    volatile boolean _canceled = false;
    /**
     * The WebService of the request now in flight, or null between requests; it is written only
     * inside synchronized(this), when a request starts and when it ends, so cancel() sees either
     * the live service or null.
     */
    WebService _web_service = null;

    /**
     * Sets the flag before taking the lock, so a request that has not yet published its WebService
     * still returns null once its call finishes. A request already blocked in soapRequest is told
     * to cancel through the published service. The flag stays set afterwards.
     */
    public void cancel() {
        _canceled = true;
        synchronized(this) {
            if( _web_service != null )
                _web_service.cancel();
        }
    }

    /**
     * Reports the flag alone; it turns true on the first cancel() and no code in this class sets
     * it back to false.
     */
    public boolean isCanceled() {
        return _canceled;
    }

    /**
     * Entity-escapes a value for use as element text, so characters such as '<' and '&' cannot
     * change the envelope's structure. Example: "a<b&c" becomes "a&lt;b&amp;c". Null stays null,
     * and String.format then writes the four letters "null" into the request.
     */
    private static String xml(String aValue) {
        return aValue == null ? null : TextUtils.htmlEncode(aValue);
    }

    /**
     * Keeps a value inside one CDATA section by splitting each "]]>" across two sections. Example:
     * "a]]>b" becomes "a]]]]><![CDATA[>b", which the template wraps as
     * "<![CDATA[a]]]]><![CDATA[>b]]>", and a parser reads that back as "a]]>b". Null stays null
     * and is formatted as "null".
     */
    private static String cdata(String aValue) {
        return aValue == null ? null : aValue.replace("]]>", "]]]]><![CDATA[>");
    }

    /**
     * Checks a card number and password. On success the map holds "result" true, the server's
     * ReturnFlag under "return_flag" ("" if absent) and the caller's own aCardNo under "card_no".
     * The methods below repeat this structure with a different operation, endpoint and set of
     * keys.
     */
    public HashMap<String, Object> checkLoginStatus(Context aContext, String aLanguage, String aCardNo, String aPassWord, String aDeviceId) {
        String url = CIMobileServiceUrl.MEMBER_SERVICE_DFPS;
        // Placeholders are filled by position: the two header values, then card number, password,
        // culture and device id. Adding a field means changing this template and the format call
        // together.
        String request = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:tem=\"http://tempuri.org/\"><soap:Header><tem:dfpSOAPHeader><tem:Username>%s</tem:Username><tem:Password>%s</tem:Password></tem:dfpSOAPHeader></soap:Header><soap:Body><tem:CheckLoginStatus><tem:inDfpCardNo>%s</tem:inDfpCardNo><tem:inDfpPwd>%s</tem:inDfpPwd><tem:inCultureInfo>%s</tem:inCultureInfo><tem:inDeviceID>%s</tem:inDeviceID></tem:CheckLoginStatus></soap:Body></soap:Envelope>";
        // Each caller-supplied value goes through xml(), so input text cannot open or close
        // elements; the two header constants do not.
        request = String.format(request, USERNAME, PASSWORD, xml(aCardNo), xml(aPassWord), xml(aLanguage), xml(aDeviceId));
        HashMap<String, Object> result = new HashMap<String, Object>();
        // A new WebService for each call, so the only state that carries from one request to the
        // next is the instance-level flag.
        WebService web_service = new WebService();
        synchronized(this) {
            // Published before the blocking call so that a cancel() from another thread can abort
            // it.
            _web_service = web_service;
        }
        // Blocks this thread until the service answers; a null reply is handled below as a failed
        // request.
        String response = web_service.soapRequest(url, null, request);
        synchronized(this) {
            // Cleared as soon as the call returns, so a later cancel() does not act on a finished
            // service.
            _web_service = null;
        }

        // Checked after the reply is back, so a cancel that comes while a complete response is
        // already in hand still discards it. The caller then gets null rather than a map and must
        // test for null before reading keys.
        if( _canceled ) {
            result = null;
        }
        else if( response != null ) {
            // First parse, of the whole SOAP envelope into an EmsNode tree.
            EmsNode response_node = EmsReader.readXmlFromString( response );
            if( response_node != null ) {
                // Looks up the operation's result element by name; its text is not read directly
                // but parsed as a second document.
                EmsNode check_login_result = response_node.searchNodeByName("CheckLoginStatusResult");
                // Second parse: the element's text is itself XML holding ReturnCode, ReturnDesc
                // and ReturnFlag, so readXmlFromString runs again on getValue(). A null from the
                // lookup or from this parse falls through to the generic message.
                if( check_login_result != null )
                    check_login_result = EmsReader.readXmlFromString(check_login_result.getValue());
                if( check_login_result != null ) {
                    // getChildValue gives "" when the child is absent, so a missing ReturnCode
                    // compares as "" and is reported as a failure with ReturnDesc, which is also
                    // "" if absent.
                    String return_code = check_login_result.getChildValue("ReturnCode", "");
                    String return_desc = check_login_result.getChildValue("ReturnDesc", "");
                    String return_flag = check_login_result.getChildValue("ReturnFlag", "");
                    // Only "000" means success, compared without regard to case. Example: "000"
                    // succeeds, while "001" or "" takes the else branch and carries the server's
                    // description.
                    if( return_code.equalsIgnoreCase("000") ){
                        result.put("result", true);
                        result.put("return_flag", return_flag);
                        // The card number returned is the caller's argument, not a value read from
                        // the reply.
                        result.put("card_no", aCardNo);
                    }
                    else {
                        result.put("result", false);
                        // ReturnDesc is passed on as the message, so for server-side errors the
                        // text comes from the service and not from the app's resources.
                        result.put("error_message", return_desc);
                    }
                }
                else {
                    // The response parsed but had no CheckLoginStatusResult element, or its text
                    // was not XML, so a localized generic message is used.
                    result.put("result", false);
                    result.put("error_message", aContext.getString(R.string.unknown_msg));
                }
            }
            else {
                // The reply text could not be parsed as XML, and the same generic message is used.
                result.put("result", false);
                result.put("error_message", aContext.getString(R.string.unknown_msg));
            }
        }
        else {
            // soapRequest gave no reply. The caller sees the same generic message as for a
            // malformed reply, so the three fallback branches cannot be told apart from the
            // returned map.
            result.put("result", false);
            result.put("error_message", aContext.getString(R.string.unknown_msg));
        }
        // Null only after cancellation; otherwise the map always holds "result" as a Boolean.
        return result;
    }

    /**
     * Fetches the mileage summary for a card. On success the map carries show name, card number,
     * card type, expiry and mileage as the inner document's strings, each "" when absent; none of
     * the inputs are put into the map.
     */
    public HashMap<String, Object> inquireMeleage(Context aContext, String aLanguage, String aCardNo, String aReturnFlag, String aDeviceId) {
        String url = CIMobileServiceUrl.MEMBER_SERVICE_DFPS;
        // aReturnFlag goes into inCxyz inside a CDATA section, so it passes through cdata() rather
        // than xml(). CDATA content is not unescaped, so entity-escaping it here would send
        // "&amp;" to the server literally.
        String request = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:tem=\"http://tempuri.org/\"><soap:Header><tem:dfpSOAPHeader><tem:Username>%s</tem:Username><tem:Password>%s</tem:Password></tem:dfpSOAPHeader></soap:Header><soap:Body><tem:InquiryMileage><tem:inDfpCardNo>%s</tem:inDfpCardNo><tem:inCxyz><![CDATA[%s]]></tem:inCxyz><tem:inCultureInfo>%s</tem:inCultureInfo><tem:inDeviceID>%s</tem:inDeviceID></tem:InquiryMileage></soap:Body></soap:Envelope>";
        request = String.format(request, USERNAME, PASSWORD, xml(aCardNo), cdata(aReturnFlag), xml(aLanguage), xml(aDeviceId));
        HashMap<String, Object> result = new HashMap<String, Object>();
        WebService web_service = new WebService();
        synchronized(this) {
            _web_service = web_service;
        }
        String response = web_service.soapRequest(url, null, request);
        synchronized(this) {
            _web_service = null;
        }

        if( _canceled ) {
            result = null;
        }
        else if( response != null ) {
            EmsNode response_node = EmsReader.readXmlFromString( response );
            if( response_node != null ) {
                // response_node is reused for the result element and then for the inner document,
                // so the outer envelope cannot be reached after this point.
                response_node = response_node.searchNodeByName("InquiryMileageResult");
                if( response_node != null )
                    response_node = EmsReader.readXmlFromString(response_node.getValue());
                if( response_node != null ) {
                    String return_code = response_node.getChildValue("ReturnCode", "");
                    String return_desc = response_node.getChildValue("ReturnDesc", "");
                    String return_show_name = response_node.getChildValue("ReturnShowName", "");
                    // The map keys are lower-case snake names kept apart from the reply's tag
                    // names, so renaming one side does not change the other.
                    String return_card_no = response_node.getChildValue("ReturnCardno", "");
                    String return_card_type = response_node.getChildValue("ReturnCardtype", "");
                    String return_expire = response_node.getChildValue("ReturnExpire", "");
                    String return_mileage = response_node.getChildValue("ReturnMileage", "");
                    // Values are stored as strings without conversion; "return_mileage" reaches
                    // the caller as text, not as a number.
                    if( return_code.equalsIgnoreCase("000") ){
                        result.put("result", true);
                        result.put("return_show_name", return_show_name);
                        result.put("return_card_no", return_card_no);
                        result.put("return_card_type", return_card_type);
                        result.put("return_expire", return_expire);
                        result.put("return_mileage", return_mileage);
                    }
                    else {
                        result.put("result", false);
                        result.put("error_message", return_desc);
                    }
                }
                else {
                    result.put("result", false);
                    result.put("error_message", aContext.getString(R.string.unknown_msg));
                }
            }
            else {
                result.put("result", false);
                result.put("error_message", aContext.getString(R.string.unknown_msg));
            }
        }
        else {
            result.put("result", false);
            result.put("error_message", aContext.getString(R.string.unknown_msg));
        }
        return result;
    }

    /**
     * Looks up a card number from names and birth date. The parameters take last name before first
     * name, while the template and the format call put first name first; values reach their
     * elements by position in the format call, not by parameter order.
     */
    public HashMap<String, Object> inquireCardNumber(Context aContext, String aLanguage, String aLastName, String aFirstName, String aBirthDate, String aDeviceId) {
        String url = CIMobileServiceUrl.MEMBER_SERVICE_DFPS;
        String request = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:tem=\"http://tempuri.org/\"><soap:Header><tem:dfpSOAPHeader><tem:Username>%s</tem:Username><tem:Password>%s</tem:Password></tem:dfpSOAPHeader></soap:Header><soap:Body><tem:InquiryCardNo><tem:inFirstName>%s</tem:inFirstName><tem:inLastName>%s</tem:inLastName><tem:inBirthDate>%s</tem:inBirthDate><tem:inCultureInfo>%s</tem:inCultureInfo><tem:inDeviceID>%s</tem:inDeviceID></tem:InquiryCardNo></soap:Body></soap:Envelope>";
        // Seven placeholders: the header pair, then first name, last name, birth date, culture and
        // device id.
        request = String.format(request, USERNAME, PASSWORD, xml(aFirstName), xml(aLastName), xml(aBirthDate), xml(aLanguage), xml(aDeviceId));
        HashMap<String, Object> result = new HashMap<String, Object>();
        WebService web_service = new WebService();
        synchronized(this) {
            _web_service = web_service;
        }
        String response = web_service.soapRequest(url, null, request);
        synchronized(this) {
            _web_service = null;
        }

        // Cancellation overrides any reply, a successful one included, and the method then returns
        // null.
        if( _canceled ) {
            result = null;
        }
        else if( response != null ) {
            EmsNode response_node = EmsReader.readXmlFromString( response );
            if( response_node != null ) {
                response_node = response_node.searchNodeByName("InquiryCardNoResult");
                if( response_node != null )
                    response_node = EmsReader.readXmlFromString(response_node.getValue());
                if( response_node != null ) {
                    String return_code = response_node.getChildValue("ReturnCode", "");
                    String return_desc = response_node.getChildValue("ReturnDesc", "");
                    if( return_code.equalsIgnoreCase("000") ) {
                        result.put("result", true);
                        // On success the whole inner document is returned under "ems_node", so
                        // callers read fields such as the card number from it; the three identity
                        // inputs are returned next to it.
                        result.put("ems_node", response_node);
                        result.put("firstname", aFirstName);
                        result.put("lastname", aLastName);
                        result.put("birthday", aBirthDate);
                    }
                    else {
                        result.put("result", false);
                        result.put("error_message", return_desc);
                    }
                }
                else {
                    result.put("result", false);
                    result.put("error_message", aContext.getString(R.string.unknown_msg));
                }
            }
            else {
                result.put("result", false);
                result.put("error_message", aContext.getString(R.string.unknown_msg));
            }
        }
        else {
            result.put("result", false);
            result.put("error_message", aContext.getString(R.string.unknown_msg));
        }
        return result;
    }

    /**
     * The same flow for a password inquiry keyed by card number plus identity. Success returns the
     * inner document and all four identity inputs, "card_no" included.
     */
    public HashMap<String, Object> inquirePassword(Context aContext, String aLanguage, String aCardNo, String aLastName, String aFirstName, String aBirthDate, String aDeviceId) {
        String url = CIMobileServiceUrl.MEMBER_SERVICE_DFPS;
        String request = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:tem=\"http://tempuri.org/\"><soap:Header><tem:dfpSOAPHeader><tem:Username>%s</tem:Username><tem:Password>%s</tem:Password></tem:dfpSOAPHeader></soap:Header><soap:Body><tem:InquiryPassword><tem:inDfpCardNo>%s</tem:inDfpCardNo><tem:inFirstName>%s</tem:inFirstName><tem:inLastName>%s</tem:inLastName><tem:inBirthDate>%s</tem:inBirthDate><tem:inCultureInfo>%s</tem:inCultureInfo><tem:inDeviceID>%s</tem:inDeviceID></tem:InquiryPassword></soap:Body></soap:Envelope>";
        // Eight placeholders: the header pair, card number, first name, last name, birth date,
        // culture and device id.
        request = String.format(request, USERNAME, PASSWORD, xml(aCardNo), xml(aFirstName), xml(aLastName), xml(aBirthDate), xml(aLanguage), xml(aDeviceId));
        HashMap<String, Object> result = new HashMap<String, Object>();
        WebService web_service = new WebService();
        synchronized(this) {
            _web_service = web_service;
        }
        String response = web_service.soapRequest(url, null, request);
        synchronized(this) {
            _web_service = null;
        }

        if( _canceled ) {
            result = null;
        }
        else if( response != null ) {
            EmsNode response_node = EmsReader.readXmlFromString( response );
            if( response_node != null ) {
                response_node = response_node.searchNodeByName("InquiryPasswordResult");
                if( response_node != null )
                    response_node = EmsReader.readXmlFromString(response_node.getValue());
                if( response_node != null ) {
                    String return_code = response_node.getChildValue("ReturnCode", "");
                    String return_desc = response_node.getChildValue("ReturnDesc", "");
                    if( return_code.equalsIgnoreCase("000") ) {
                        result.put("result", true);
                        result.put("ems_node", response_node);
                        result.put("firstname", aFirstName);
                        result.put("lastname", aLastName);
                        result.put("birthday", aBirthDate);
                        result.put("card_no", aCardNo);
                    }
                    else {
                        result.put("result", false);
                        result.put("error_message", return_desc);
                    }
                }
                else {
                    result.put("result", false);
                    result.put("error_message", aContext.getString(R.string.unknown_msg));
                }
            }
            else {
                result.put("result", false);
                result.put("error_message", aContext.getString(R.string.unknown_msg));
            }
        }
        else {
            result.put("result", false);
            result.put("error_message", aContext.getString(R.string.unknown_msg));
        }
        return result;
    }

    /**
     * The same shape as inquirePassword, sending an ApplyPassword operation instead; only the
     * operation element and the name of the result element differ.
     */
    public HashMap<String, Object> applyPassword(Context aContext, String aLanguage, String aCardNo, String aLastName, String aFirstName, String aBirthDate, String aDeviceId) {
        String url = CIMobileServiceUrl.MEMBER_SERVICE_DFPS;
        String request = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:tem=\"http://tempuri.org/\"><soap:Header><tem:dfpSOAPHeader><tem:Username>%s</tem:Username><tem:Password>%s</tem:Password></tem:dfpSOAPHeader></soap:Header><soap:Body><tem:ApplyPassword><tem:inDfpCardNo>%s</tem:inDfpCardNo><tem:inFirstName>%s</tem:inFirstName><tem:inLastName>%s</tem:inLastName><tem:inBirthDate>%s</tem:inBirthDate><tem:inCultureInfo>%s</tem:inCultureInfo><tem:inDeviceID>%s</tem:inDeviceID></tem:ApplyPassword></soap:Body></soap:Envelope>";
        request = String.format(request, USERNAME, PASSWORD, xml(aCardNo), xml(aFirstName), xml(aLastName), xml(aBirthDate), xml(aLanguage), xml(aDeviceId));
        HashMap<String, Object> result = new HashMap<String, Object>();
        WebService web_service = new WebService();
        synchronized(this) {
            _web_service = web_service;
        }
        String response = web_service.soapRequest(url, null, request);
        synchronized(this) {
            _web_service = null;
        }

        // By the time the reply is back the server may already have handled the request, yet a
        // cancel still makes this method return null.
        if( _canceled ) {
            result = null;
        }
        else if( response != null ) {
            EmsNode response_node = EmsReader.readXmlFromString( response );
            if( response_node != null ) {
                // The name searched must match the operation's result element; any other name
                // leaves response_node null and gives the generic message.
                response_node = response_node.searchNodeByName("ApplyPasswordResult");
                if( response_node != null )
                    response_node = EmsReader.readXmlFromString(response_node.getValue());
                if( response_node != null ) {
                    String return_code = response_node.getChildValue("ReturnCode", "");
                    String return_desc = response_node.getChildValue("ReturnDesc", "");
                    if( return_code.equalsIgnoreCase("000") ) {
                        result.put("result", true);
                        result.put("ems_node", response_node);
                        result.put("firstname", aFirstName);
                        result.put("lastname", aLastName);
                        result.put("birthday", aBirthDate);
                        result.put("card_no", aCardNo);
                    }
                    else {
                        result.put("result", false);
                        result.put("error_message", return_desc);
                    }
                }
                else {
                    result.put("result", false);
                    result.put("error_message", aContext.getString(R.string.unknown_msg));
                }
            }
            else {
                result.put("result", false);
                result.put("error_message", aContext.getString(R.string.unknown_msg));
            }
        }
        else {
            result.put("result", false);
            result.put("error_message", aContext.getString(R.string.unknown_msg));
        }
        return result;
    }

    /**
     * The first mail operation, posted to MEMBER_SERVICE_EMAIL and not to the DFPS endpoint.
     * aEmail is sent but not put into the map.
     */
    public HashMap<String, Object> sendCrdQryMail(Context aContext, String aLanguage, String aFirstName, String aLastName, String aBirthDate, String aEmail, String aDeviceId) {
        String url = CIMobileServiceUrl.MEMBER_SERVICE_EMAIL;
        String request = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:tem=\"http://tempuri.org/\"><soap:Header><tem:dfpSOAPHeader><tem:Username>%s</tem:Username><tem:Password>%s</tem:Password></tem:dfpSOAPHeader></soap:Header><soap:Body><tem:SendCrdQryMail><tem:inFirstName>%s</tem:inFirstName><tem:inLastName>%s</tem:inLastName><tem:inBirthDate>%s</tem:inBirthDate><tem:inEmail>%s</tem:inEmail><tem:inCultureInfo>%s</tem:inCultureInfo><tem:inDeviceID>%s</tem:inDeviceID></tem:SendCrdQryMail></soap:Body></soap:Envelope>";
        request = String.format(request, USERNAME, PASSWORD, xml(aFirstName), xml(aLastName), xml(aBirthDate), xml(aEmail), xml(aLanguage), xml(aDeviceId));
        HashMap<String, Object> result = new HashMap<String, Object>();
        WebService web_service = new WebService();
        synchronized(this) {
            _web_service = web_service;
        }
        String response = web_service.soapRequest(url, null, request);
        synchronized(this) {
            _web_service = null;
        }

        if( _canceled ) {
            result = null;
        }
        else if( response != null ) {
            EmsNode response_node = EmsReader.readXmlFromString( response );
            if( response_node != null ) {
                response_node = response_node.searchNodeByName("SendCrdQryMailResult");
                if( response_node != null )
                    response_node = EmsReader.readXmlFromString(response_node.getValue());
                if( response_node != null ) {
                    String return_code = response_node.getChildValue("ReturnCode", "");
                    String return_desc = response_node.getChildValue("ReturnDesc", "");
                    if( return_code.equalsIgnoreCase("000") ) {
                        result.put("result", true);
                        result.put("ems_node", response_node);
                        result.put("firstname", aFirstName);
                        result.put("lastname", aLastName);
                        result.put("birthday", aBirthDate);
                    }
                    else {
                        // Unlike the DFPS operations, failure here also returns the inner document
                        // and the echoed names, so the same keys appear whatever the ReturnCode;
                        // only "result" and "error_message" tell success from failure.
                        result.put("result", false);
                        result.put("error_message", return_desc);
                        result.put("ems_node", response_node);
                        result.put("firstname", aFirstName);
                        result.put("lastname", aLastName);
                        result.put("birthday", aBirthDate);
                    }
                }
                else {
                    result.put("result", false);
                    result.put("error_message", aContext.getString(R.string.unknown_msg));
                }
            }
            else {
                result.put("result", false);
                result.put("error_message", aContext.getString(R.string.unknown_msg));
            }
        }
        else {
            result.put("result", false);
            result.put("error_message", aContext.getString(R.string.unknown_msg));
        }
        return result;
    }

    /**
     * Mail operation keyed by card number; nine placeholders, filled after the header pair with
     * card number, first name, last name, birth date, email, culture and device id.
     */
    public HashMap<String, Object> sendPwdQryMail(Context aContext, String aLanguage, String aCardNo, String aFirstName, String aLastName, String aBirthDate, String aEmail, String aDeviceId) {
        String url = CIMobileServiceUrl.MEMBER_SERVICE_EMAIL;
        String request = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:tem=\"http://tempuri.org/\"><soap:Header><tem:dfpSOAPHeader><tem:Username>%s</tem:Username><tem:Password>%s</tem:Password></tem:dfpSOAPHeader></soap:Header><soap:Body><tem:SendPwdQryMail><tem:inDfpCardNo>%s</tem:inDfpCardNo><tem:inFirstName>%s</tem:inFirstName><tem:inLastName>%s</tem:inLastName><tem:inBirthDate>%s</tem:inBirthDate><tem:inEmail>%s</tem:inEmail><tem:inCultureInfo>%s</tem:inCultureInfo><tem:inDeviceID>%s</tem:inDeviceID></tem:SendPwdQryMail></soap:Body></soap:Envelope>";
        request = String.format(request, USERNAME, PASSWORD, xml(aCardNo), xml(aFirstName), xml(aLastName), xml(aBirthDate), xml(aEmail), xml(aLanguage), xml(aDeviceId));
        HashMap<String, Object> result = new HashMap<String, Object>();
        WebService web_service = new WebService();
        synchronized(this) {
            _web_service = web_service;
        }
        String response = web_service.soapRequest(url, null, request);
        synchronized(this) {
            _web_service = null;
        }

        if( _canceled ) {
            result = null;
        }
        else if( response != null ) {
            EmsNode response_node = EmsReader.readXmlFromString( response );
            if( response_node != null ) {
                response_node = response_node.searchNodeByName("SendPwdQryMailResult");
                if( response_node != null )
                    response_node = EmsReader.readXmlFromString(response_node.getValue());
                if( response_node != null ) {
                    String return_code = response_node.getChildValue("ReturnCode", "");
                    String return_desc = response_node.getChildValue("ReturnDesc", "");
                    if( return_code.equalsIgnoreCase("000") ) {
                        result.put("result", true);
                        result.put("ems_node", response_node);
                        result.put("firstname", aFirstName);
                        result.put("lastname", aLastName);
                        result.put("birthday", aBirthDate);
                        result.put("card_no", aCardNo);
                    }
                    else {
                        // Failure fills the same keys as success and adds "error_message",
                        // following sendCrdQryMail with "card_no" added.
                        result.put("result", false);
                        result.put("error_message", return_desc);
                        result.put("ems_node", response_node);
                        result.put("firstname", aFirstName);
                        result.put("lastname", aLastName);
                        result.put("birthday", aBirthDate);
                        result.put("card_no", aCardNo);
                    }
                }
                else {
                    result.put("result", false);
                    result.put("error_message", aContext.getString(R.string.unknown_msg));
                }
            }
            else {
                result.put("result", false);
                result.put("error_message", aContext.getString(R.string.unknown_msg));
            }
        }
        else {
            result.put("result", false);
            result.put("error_message", aContext.getString(R.string.unknown_msg));
        }
        return result;
    }

    /**
     * Sends aPassword in inDfpPwd, escaped with xml() like the other fields, across ten
     * placeholders in total. Success and failure both carry the inner document and the four
     * identity values; aPassword and aEmail are never put into the map.
     */
    public HashMap<String, Object> sendAppPwdMail(Context aContext, String aLanguage, String aCardNo, String aFirstName, String aLastName, String aBirthDate, String aEmail, String aPassword, String aDeviceId) {
        String url = CIMobileServiceUrl.MEMBER_SERVICE_EMAIL;
        String request = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:tem=\"http://tempuri.org/\"><soap:Header><tem:dfpSOAPHeader><tem:Username>%s</tem:Username><tem:Password>%s</tem:Password></tem:dfpSOAPHeader></soap:Header><soap:Body><tem:SendAppPwdMail><tem:inDfpCardNo>%s</tem:inDfpCardNo><tem:inFirstName>%s</tem:inFirstName><tem:inLastName>%s</tem:inLastName><tem:inBirthDate>%s</tem:inBirthDate><tem:inEmail>%s</tem:inEmail><tem:inDfpPwd>%s</tem:inDfpPwd><tem:inCultureInfo>%s</tem:inCultureInfo><tem:inDeviceID>%s</tem:inDeviceID></tem:SendAppPwdMail></soap:Body></soap:Envelope>";
        request = String.format(request, USERNAME, PASSWORD, xml(aCardNo), xml(aFirstName), xml(aLastName), xml(aBirthDate), xml(aEmail), xml(aPassword), xml(aLanguage), xml(aDeviceId));
        HashMap<String, Object> result = new HashMap<String, Object>();
        WebService web_service = new WebService();
        synchronized(this) {
            _web_service = web_service;
        }
        String response = web_service.soapRequest(url, null, request);
        synchronized(this) {
            _web_service = null;
        }

        // As in the other mail operations, a cancel gives null even if the service has already
        // acted on the request.
        if( _canceled ) {
            result = null;
        }
        else if( response != null ) {
            EmsNode response_node = EmsReader.readXmlFromString( response );
            if( response_node != null ) {
                response_node = response_node.searchNodeByName("SendAppPwdMailResult");
                if( response_node != null )
                    response_node = EmsReader.readXmlFromString(response_node.getValue());
                if( response_node != null ) {
                    String return_code = response_node.getChildValue("ReturnCode", "");
                    String return_desc = response_node.getChildValue("ReturnDesc", "");
                    if( return_code.equalsIgnoreCase("000") ) {
                        result.put("result", true);
                        result.put("ems_node", response_node);
                        result.put("firstname", aFirstName);
                        result.put("lastname", aLastName);
                        result.put("birthday", aBirthDate);
                        result.put("card_no", aCardNo);
                    }
                    else {
                        result.put("result", false);
                        result.put("error_message", return_desc);
                        result.put("ems_node", response_node);

                        result.put("firstname", aFirstName);
                        result.put("lastname", aLastName);
                        result.put("birthday", aBirthDate);
                        result.put("card_no", aCardNo);
                    }
                }
                else {
                    result.put("result", false);
                    result.put("error_message", aContext.getString(R.string.unknown_msg));
                }
            }
            else {
                result.put("result", false);
                result.put("error_message", aContext.getString(R.string.unknown_msg));
            }
        }
        else {
            result.put("result", false);
            result.put("error_message", aContext.getString(R.string.unknown_msg));
        }
        return result;
    }

    /**
     * Submits an enrolment with seventeen body fields. On success only "result" and the inner
     * document are returned, so any data from the reply must be read from "ems_node"; failure
     * carries only "error_message".
     */
    public HashMap<String, Object> applyDfps(Context aContext, String aLanguage, String aGender, String aNationCode, String aFirstName, String aLastName, String aChineseName, String aBirthDay, String aIdNumber, String aPassport, String aEmail, String aRcvEmail, String aStayCountryCode, String aPhoneCountryCode, String aPhoneNumber, String aRcvSMS, String aPassword, String aDeviceId) {
        String url = CIMobileServiceUrl.MEMBER_SERVICE_DFPS;
        // Nineteen placeholders: the header pair and seventeen body fields filled strictly in
        // argument order. Each value lands in whichever element sits at its position, whatever its
        // parameter is called, so the format call's argument list must stay aligned with the
        // element order here.
        String request = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:tem=\"http://tempuri.org/\"><soap:Header><tem:dfpSOAPHeader><tem:Username>%s</tem:Username><tem:Password>%s</tem:Password></tem:dfpSOAPHeader></soap:Header><soap:Body><tem:ApplyDfps><tem:inSurName>%s</tem:inSurName><tem:inNationCode>%s</tem:inNationCode><tem:inFirstName>%s</tem:inFirstName><tem:inLastName>%s</tem:inLastName><tem:inChinName>%s</tem:inChinName><tem:inBirthDate>%s</tem:inBirthDate><tem:inIdNum>%s</tem:inIdNum><tem:inPassport>%s</tem:inPassport><tem:inEmail>%s</tem:inEmail><tem:inRcvEmail>%s</tem:inRcvEmail><tem:inCountryCode>%s</tem:inCountryCode><tem:inCellCity>%s</tem:inCellCity><tem:inCellNum>%s</tem:inCellNum><tem:inRcvSMS>%s</tem:inRcvSMS><tem:inDfpPwd>%s</tem:inDfpPwd><tem:inCultureInfo>%s</tem:inCultureInfo><tem:inDeviceID>%s</tem:inDeviceID></tem:ApplyDfps></soap:Body></soap:Envelope>";
        request = String.format(request, USERNAME, PASSWORD, xml(aGender), xml(aNationCode), xml(aFirstName), xml(aLastName), xml(aChineseName), xml(aBirthDay), xml(aIdNumber), xml(aPassport), xml(aEmail), xml(aRcvEmail), xml(aStayCountryCode), xml(aPhoneCountryCode), xml(aPhoneNumber), xml(aRcvSMS), xml(aPassword), xml(aLanguage), xml(aDeviceId));
        HashMap<String, Object> result = new HashMap<String, Object>();
        WebService web_service = new WebService();
        synchronized(this) {
            _web_service = web_service;
        }
        String response = web_service.soapRequest(url, null, request);
        synchronized(this) {
            _web_service = null;
        }

        if( _canceled ) {
            result = null;
        }
        else if( response != null ) {
            EmsNode response_node = EmsReader.readXmlFromString( response );
            if( response_node != null ) {
                // The same two-stage parse as in the other operations; the fields of a successful
                // enrolment stay inside the returned node and are not copied into keys.
                response_node = response_node.searchNodeByName("ApplyDfpsResult");
                if( response_node != null )
                    response_node = EmsReader.readXmlFromString(response_node.getValue());
                if( response_node != null ) {
                    String return_code = response_node.getChildValue("ReturnCode", "");
                    String return_desc = response_node.getChildValue("ReturnDesc", "");
                    if( return_code.equalsIgnoreCase("000") ) {
                        result.put("result", true);
                        result.put("ems_node", response_node);
                    }
                    else {
                        result.put("result", false);
                        result.put("error_message", return_desc);
                    }
                }
                else {
                    result.put("result", false);
                    result.put("error_message", aContext.getString(R.string.unknown_msg));
                }
            }
            else {
                result.put("result", false);
                result.put("error_message", aContext.getString(R.string.unknown_msg));
            }
        }
        else {
            result.put("result", false);
            result.put("error_message", aContext.getString(R.string.unknown_msg));
        }
        return result;
    }
}
