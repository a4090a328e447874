/*
 * Builds the connection settings for each call to a SOAP shopping web service. A caller picks one
 * of the SERVICE_ integer codes, and getSetting returns a fresh Setting holding the endpoint URL,
 * the SOAP action URI and an XML envelope template whose %s and %d placeholders the caller must
 * fill in. Every envelope carries the same clsAuth header with the application name and key,
 * followed by a body element named after the operation. All operations but the credit token post
 * to one shared endpoint. getCreditCardAckPageURL separately supplies a page URL template that
 * takes a token id.
 */
package com.miletra.cimobile.defs;

import com.miletra.cimobile.utils.DebugLogger;

public class EShoppingSoapRequest {
	private static final String DEBUG_DOMAIN = "https://esafety.carrier.example/";
	/**
	 * Base host shared by the credit token endpoint and the acknowledgement page URL. It has no
	 * trailing slash because every path appended to it begins with one.
	 */
	private static final String LIVE_DOMAIN = "https://calec.carrier.example";

	private static final String DEBUG_URL = "http://kzservice.carrier.example/wsShopping_old/ShoppingService.asmx";
	/**
	 * Default endpoint put into every Setting. Every service except the credit token posts here.
	 */
	private static final String LIVE_URL = "https://calec.carrier.example/wsShopping/ShoppingService.asmx";

	/**
	 * Service codes run from 0 to 9 and are the keys getSetting switches on. A new code needs its
	 * own case there, or getSetting returns a Setting with empty ACTION and REQUEST_XML but still
	 * the default URL.
	 */
	public static final int SERVICE_GET_CATEGORY = 0;
	public static final int SERVICE_GET_PARTS = 1;
	public static final int SERVICE_GET_BRAND = 2;
	public static final int SERVICE_GET_AC_PRICE = 3;
	public static final int SERVICE_GET_PAX_INFO = 4;
	public static final int SERVICE_GET_NEWS = 5;
	public static final int SERVICE_INSERT_ORDERS = 6;
	public static final int SERVICE_UPDATE_ORDERS = 7;
	public static final int SERVICE_DELETE_ORDERS = 8;
	public static final int SERVICE_GET_CREDIT_TOKEN = 9;

	/**
	 * SOAP action URIs, one per service code. Each is the body element's namespace plus the
	 * operation name, so the credit token action uses the tempuri namespace to match its envelope.
	 */
	private static final String ACTION_GET_CATEGORY = "http://www.carrier.example/GetCategory";
	private static final String ACTION_GET_PARTS = "http://www.carrier.example/GetParts";
	private static final String ACTION_GET_BRAND = "http://www.carrier.example/GetBrand";
	private static final String ACTION_GET_AC_PRICE = "http://www.carrier.example/GetACPrice";
	private static final String ACTION_GET_PAX_INFO = "http://www.carrier.example/GetPaxInfo";
	private static final String ACTION_GET_NEWS = "http://www.carrier.example/GetNews";
	private static final String ACTION_INSERT_ORDERS = "http://www.carrier.example/InsertOrders";
	private static final String ACTION_UPDATE_ORDERS = "http://www.carrier.example/UpdateOrders";
	private static final String ACTION_DELETE_ORDERS = "http://www.carrier.example/DeleteOrders";
    private static final String ACTION_GET_CREDIT_TOKEN = "http://tempuri.org/GetCreditToken";

	private static final String URL_GET_CATEGORY = "/wsShopping/ShoppingService.asmx?op=GetCategory";
	private static final String URL_GET_PARTS = "/wsShopping/ShoppingService.asmx?op=GetParts";
	private static final String URL_GET_BRAND = "/wsShopping/ShoppingService.asmx?op=GetBrand";
	private static final String URL_GET_AC_PRICE = "/wsShopping/ShoppingService.asmx?op=GetACPrice";
	private static final String URL_GET_PAX_INFO = "/wsShopping/ShoppingService.asmx?op=GetPaxInfo";
	private static final String URL_GET_NEWS = "/wsShopping_old/ShoppingService.asmx?op=GetNews";
	private static final String URL_INSERT_ORDERS = "/wsShopping/ShoppingService.asmx?op=InsertOrders";
	private static final String URL_UPDATE_ORDERS = "/wsShopping/ShoppingService.asmx?op=UpdateOrders";
	private static final String URL_DELETE_ORDERS = "/wsShopping/ShoppingService.asmx?op=DeleteOrders";
    /**
     * Appended to LIVE_DOMAIN for the credit token call, giving the CreditService endpoint on the
     * live host instead of the ShoppingService one.
     */
    private static final String URL_GET_CREDIT_TOKEN = "/wsShopping/CreditService.asmx?op=GetCreditToken";

	/**
	 * Two %s slots: language, then flight date. Values go inside CDATA sections, so characters
	 * such as < and & need no escaping, but a value containing ]]> would end the section early.
	 */
	private static final String XML_GET_CATEGORY = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<soap:Header>"
			+ "<clsAuth xmlns=\"http://www.carrier.example/\">"
			+ "<AppName><![CDATA[wsShopping]]></AppName>"
			+ "<AppKey><![CDATA[YOUR_APP_KEY]]></AppKey>"
			+ "</clsAuth>"
			+ "</soap:Header>"
			+ "<soap:Body>"
			+ "<GetCategory xmlns=\"http://www.carrier.example/\">"
			+ "<inLang><![CDATA[%s]]></inLang>"
			+ "<inFltDate><![CDATA[%s]]></inFltDate>"
			+ "</GetCategory>"
			+ "</soap:Body>" + "</soap:Envelope>";

	/**
	 * Eight slots, in order: language, flight date, category, brand number, part number, minimum
	 * price, maximum price, keyword. The two prices use %d, so when filled with String.format they
	 * must be integral values such as Integer or Long; a String there throws
	 * IllegalFormatConversionException. The prices sit outside CDATA, where digits and a minus
	 * sign need no escaping.
	 */
	private static final String XML_GET_PARTS = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<soap:Header>"
			+ "<clsAuth xmlns=\"http://www.carrier.example/\">"
			+ "<AppName><![CDATA[wsShopping]]></AppName>"
			+ "<AppKey><![CDATA[YOUR_APP_KEY]]></AppKey>"
			+ "</clsAuth>"
			+ "</soap:Header>"
			+ "<soap:Body>"
			+ "<GetParts xmlns=\"http://www.carrier.example/\">"
			+ "<inLang><![CDATA[%s]]></inLang>"
			+ "<inFltDate><![CDATA[%s]]></inFltDate>"
			+ "<inCategory><![CDATA[%s]]></inCategory>"
			+ "<inBrandNumber><![CDATA[%s]]></inBrandNumber>"
			+ "<inPartNumber><![CDATA[%s]]></inPartNumber>"
			+ "<inMinPrice>%d</inMinPrice>"
			+ "<inMaxPrice>%d</inMaxPrice>"
			+ "<inKeyword><![CDATA[%s]]></inKeyword>"
			+ "</GetParts>"
			+ "</soap:Body>" + "</soap:Envelope>";

	/**
	 * Same two slots as the category template: language, then flight date.
	 */
	private static final String XML_GET_BRAND = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<soap:Header>"
			+ "<clsAuth xmlns=\"http://www.carrier.example/\">"
			+ "<AppName><![CDATA[wsShopping]]></AppName>"
			+ "<AppKey><![CDATA[YOUR_APP_KEY]]></AppKey>"
			+ "</clsAuth>"
			+ "</soap:Header>"
			+ "<soap:Body>"
			+ "<GetBrand xmlns=\"http://www.carrier.example/\">"
			+ "<inLang><![CDATA[%s]]></inLang>"
			+ "<inFltDate><![CDATA[%s]]></inFltDate>"
			+ "</GetBrand>"
			+ "</soap:Body>" + "</soap:Envelope>";

	/**
	 * Three %s slots: language, flight date, price. Because the price goes through %s, any value
	 * is accepted and written in its toString form inside CDATA.
	 */
	private static final String XML_GET_AC_PRICE = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<soap:Header>"
			+ "<clsAuth xmlns=\"http://www.carrier.example/\">"
			+ "<AppName><![CDATA[wsShopping]]></AppName>"
			+ "<AppKey><![CDATA[YOUR_APP_KEY]]></AppKey>"
			+ "</clsAuth>"
			+ "</soap:Header>"
			+ "<soap:Body>"
			+ "<GetACPrice xmlns=\"http://www.carrier.example/\">"
            + "<inLang><![CDATA[%s]]></inLang>"
			+ "<inFltDate><![CDATA[%s]]></inFltDate>"
			+ "<inPrice><![CDATA[%s]]></inPrice>"
			+ "</GetACPrice>"
			+ "</soap:Body>" + "</soap:Envelope>";

	/**
	 * Four slots: language, passenger locator, first name, last name.
	 */
	private static final String XML_GET_PAX_INFO = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<soap:Header>"
			+ "<clsAuth xmlns=\"http://www.carrier.example/\">"
			+ "<AppName><![CDATA[wsShopping]]></AppName>"
			+ "<AppKey><![CDATA[YOUR_APP_KEY]]></AppKey>"
			+ "</clsAuth>"
			+ "</soap:Header>"
			+ "<soap:Body>"
			+ "<GetPaxInfo xmlns=\"http://www.carrier.example/\">"
			+ "<inLang><![CDATA[%s]]></inLang>"
			+ "<inPaxLocator><![CDATA[%s]]></inPaxLocator>"
			+ "<inPaxFName><![CDATA[%s]]></inPaxFName>"
			+ "<inPaxLName><![CDATA[%s]]></inPaxLName>"
			+ "</GetPaxInfo>"
			+ "</soap:Body>" + "</soap:Envelope>";

	/**
	 * One slot only, the language.
	 */
	private static final String XML_GET_NEWS = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<soap:Header>"
			+ "<clsAuth xmlns=\"http://www.carrier.example/\">"
			+ "<AppName><![CDATA[wsShopping]]></AppName>"
			+ "<AppKey><![CDATA[YOUR_APP_KEY]]></AppKey>"
			+ "</clsAuth>"
			+ "</soap:Header>"
			+ "<soap:Body>"
			+ "<GetNews xmlns=\"http://www.carrier.example/\">"
			+ "<inLang><![CDATA[%s]]></inLang>"
			+ "</GetNews>"
			+ "</soap:Body>" + "</soap:Envelope>";

	/**
	 * Six slots: language, locator, itinerary sequence number, passenger sequence number, order
	 * details, platform. The order details go in CDATA, so structured text can be passed unescaped
	 * as long as it contains no ]]>.
	 */
	private static final String XML_INSERT_ORDERS = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<soap:Header>"
			+ "<clsAuth xmlns=\"http://www.carrier.example/\">"
			+ "<AppName><![CDATA[wsShopping]]></AppName>"
			+ "<AppKey><![CDATA[YOUR_APP_KEY]]></AppKey>"
			+ "</clsAuth>"
			+ "</soap:Header>"
			+ "<soap:Body>"
			+ "<InsertOrders xmlns=\"http://www.carrier.example/\">"
			+ "<inLang><![CDATA[%s]]></inLang>"
			+ "<inPaxLocator><![CDATA[%s]]></inPaxLocator>"
			+ "<inItinerarySeqNumber><![CDATA[%s]]></inItinerarySeqNumber>"
			+ "<inPaxSeqNumber><![CDATA[%s]]></inPaxSeqNumber>"
			+ "<inOrderDetails><![CDATA[%s]]></inOrderDetails>"
			+ "<inPlatform><![CDATA[%s]]></inPlatform>"
			+ "</InsertOrders>"
			+ "</soap:Body>" + "</soap:Envelope>";

	/**
	 * Same six-slot shape as the insert template, except that the fourth slot carries the
	 * inPonoNumber value instead of the passenger sequence number.
	 */
	private static final String XML_UPDATE_ORDERS = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<soap:Header>"
			+ "<clsAuth xmlns=\"http://www.carrier.example/\">"
			+ "<AppName><![CDATA[wsShopping]]></AppName>"
			+ "<AppKey><![CDATA[YOUR_APP_KEY]]></AppKey>"
			+ "</clsAuth>"
			+ "</soap:Header>"
			+ "<soap:Body>"
			+ "<UpdateOrders xmlns=\"http://www.carrier.example/\">"
			+ "<inLang><![CDATA[%s]]></inLang>"
			+ "<inPaxLocator><![CDATA[%s]]></inPaxLocator>"
			+ "<inItinerarySeqNumber><![CDATA[%s]]></inItinerarySeqNumber>"
			+ "<inPonoNumber><![CDATA[%s]]></inPonoNumber>"
			+ "<inOrderDetails><![CDATA[%s]]></inOrderDetails>"
			+ "<inPlatform><![CDATA[%s]]></inPlatform>"
			+ "</UpdateOrders>"
			+ "</soap:Body>" + "</soap:Envelope>";

    /**
     * Six slots: language, locator, itinerary sequence number, inSsrSeqNumber value, inPonoNumber
     * value, platform. Unlike the templates above, these values are written as plain element text
     * without CDATA, so any <, > or & in them must be escaped by the caller to keep the envelope
     * well-formed.
     */
    private static final String XML_DELETE_ORDERS = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
            + "<soap:Header>"
            + "<clsAuth xmlns=\"http://www.carrier.example/\">"
            + "<AppName>wsShopping</AppName>"
            + "<AppKey>YOUR_APP_KEY</AppKey>"
            + "</clsAuth>"
            + "</soap:Header>"
            + "<soap:Body>"
            + "<DeleteOrders xmlns=\"http://www.carrier.example/\">"
            + "<inLang>%s</inLang>"
            + "<inPaxLocator>%s</inPaxLocator>"
            + "<inItinerarySeqNumber>%s</inItinerarySeqNumber>"
            + "<inSsrSeqNumber>%s</inSsrSeqNumber>"
            + "<inPonoNumber>%s</inPonoNumber>"
            + "<inPlatform>%s</inPlatform>"
            + "</DeleteOrders>"
            + "</soap:Body>" + "</soap:Envelope>";

    /**
     * Four slots: language, locator, itinerary sequence number, inPonoNumber value, again without
     * CDATA. Both the header and the body element use the tempuri namespace, matching
     * ACTION_GET_CREDIT_TOKEN.
     */
    private static final String XML_GET_CREDIT_TOKEN = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                                                     + "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                                                     + "<soap:Header>"
                                                     + "<clsAuth xmlns=\"http://tempuri.org/\">"
                                                     + "<AppName>wsShopping</AppName>"
                                                     + "<AppKey>YOUR_APP_KEY</AppKey>"
                                                     + "</clsAuth>"
                                                     + "</soap:Header>"
                                                     + "<soap:Body>"
                                                     + "<GetCreditToken xmlns=\"http://tempuri.org/\">"
                                                     + "<inLang>%s</inLang>"
                                                     + "<inPaxLocator>%s</inPaxLocator>"
                                                     + "<inItinerarySeqNumber>%s</inItinerarySeqNumber>"
                                                     + "<inPonoNumber>%s</inPonoNumber>"
                                                     + "</GetCreditToken>"
                                                     + "</soap:Body>" + "</soap:Envelope>";

    /**
     * Query template with three %s slots: language, token id, device. Nothing here URL-encodes
     * them, so values containing spaces, & or = must be encoded before formatting.
     */
    private static final String CREDIT_CARD_ACK_PAGE_URL = "/AppCreditCard/AckPage.aspx?Lang=%s&Tokenid=%s&Devices=%s";

	private static final String TAG = "EShoppingSoapRequest";

	/**
	 * Returns a new Setting on every call, so callers may change its fields without affecting
	 * other requests. URL starts as LIVE_URL, and only the credit token case replaces it. An
	 * unknown code matches no case and returns with ACTION and REQUEST_XML as empty strings rather
	 * than throwing. REQUEST_XML is always returned unfilled.
	 */
	public static Setting getSetting(int aService) {
		Setting setting = new Setting();
		setting.URL = LIVE_URL;
		switch (aService) {
		case SERVICE_GET_CATEGORY:
			setting.ACTION = ACTION_GET_CATEGORY;
			setting.REQUEST_XML = XML_GET_CATEGORY;
			break;
		case SERVICE_GET_PARTS:
			setting.ACTION = ACTION_GET_PARTS;
			setting.REQUEST_XML = XML_GET_PARTS;
			break;
		case SERVICE_GET_BRAND:
			setting.ACTION = ACTION_GET_BRAND;
			setting.REQUEST_XML = XML_GET_BRAND;
			break;
		case SERVICE_GET_AC_PRICE:
			setting.ACTION = ACTION_GET_AC_PRICE;
			setting.REQUEST_XML = XML_GET_AC_PRICE;
			break;
		case SERVICE_GET_PAX_INFO:
			setting.ACTION = ACTION_GET_PAX_INFO;
			setting.REQUEST_XML = XML_GET_PAX_INFO;
			break;
		case SERVICE_GET_NEWS:
			setting.ACTION = ACTION_GET_NEWS;
			setting.REQUEST_XML = XML_GET_NEWS;
			break;
		case SERVICE_INSERT_ORDERS:
			setting.ACTION = ACTION_INSERT_ORDERS;
			setting.REQUEST_XML = XML_INSERT_ORDERS;
			break;
		case SERVICE_UPDATE_ORDERS:
			setting.ACTION = ACTION_UPDATE_ORDERS;
			setting.REQUEST_XML = XML_UPDATE_ORDERS;
			break;
        case SERVICE_DELETE_ORDERS:
            setting.ACTION = ACTION_DELETE_ORDERS;
            setting.REQUEST_XML = XML_DELETE_ORDERS;
            break;
        case SERVICE_GET_CREDIT_TOKEN:
            // Replaces the default endpoint with the live domain plus the CreditService path.
            setting.URL = LIVE_DOMAIN + URL_GET_CREDIT_TOKEN;
            setting.ACTION = ACTION_GET_CREDIT_TOKEN;
            setting.REQUEST_XML = XML_GET_CREDIT_TOKEN;
            break;
		}
        // Logs the full setting on every call, including the whole envelope template.
        DebugLogger.println(TAG, setting.toString());
		return setting;
	}

    /**
     * Returns the unfilled acknowledgement page template on the live domain. The caller supplies
     * language, token id and device, in that order.
     */
    public static String getCreditCardAckPageURL() {
        return LIVE_DOMAIN + CREDIT_CARD_ACK_PAGE_URL;
    }

	/**
	 * Plain holder for one request's endpoint, action URI and envelope template. Its fields are
	 * public and mutable and default to empty strings, so an unset field reads as "" rather than
	 * null.
	 */
	public static class Setting {
		public String URL = "";
		public String ACTION = "";
		public String REQUEST_XML = "";

		@Override
		public String toString() {
			return String.format("URL: %s, ACTION: %s, REQUEST_XML: %s", URL,
					ACTION, REQUEST_XML);
		}
	}
}
