/*
 * Holds the web service endpoints the app calls: the member email and DFPS SOAP services, the meal
 * service operations, and a baggage information page. The getters return the production member
 * URLs, and getBaggageInfoUrl appends the current language to the baggage page and logs the
 * result.
 */
package com.miletra.cimobile.defs;

import android.content.Context;

import com.miletra.cimobile.utils.DebugLogger;
import com.zalteno.app.AppLanguage;

public class WebServiceSet {

	/** Log print tag */
	private static final String TAG = "WebServiceSet";
	
	static private final String MEMBER_SERVICE_EMAIL_DEVELOP = "https://services.airline.example/DfpsMbWebSrv/wsvEmail.asmx";
	static private final String MEMBER_SERVICE_DFPS_DEVELOP  = "https://services.airline.example/DfpsMbWebSrv/wsvDfps.asmx";
	
	static private final String MEMBER_SERVICE_EMAIL = "https://services.airline.example/DfpsMbWS/wsvEmail.asmx";
	static private final String MEMBER_SERVICE_DFPS = "https://services.airline.example/DfpsMbWS/wsvDfps.asmx";
	
	/**
	 * Meal service endpoints share one ASMX address; the op query parameter names the operation
	 * each one calls.
	 */
	public static final String RESERCATION_MEAL_GET_AIRPORT_BY_DEP = "https://meal.airline.example/wsMenu_ama/MenuService.asmx?op=GetAirportByDepAirport";
	public static final String RESERCATION_MEAL_GET_AIRPORT = "https://meal.airline.example/wsMenu_ama/MenuService.asmx?op=GetAirport";
	public static final String RESERCATION_MEAL_GET_MENU_INFO = "https://meal.airline.example/wsMenu_ama/MenuService.asmx?op=GetMenuInfo";
	public static final String RESERCATION_MEAL_INSERT_ORDERS = "https://meal.airline.example/wsMenu_ama/MenuService.asmx?op=InsertOrders";
	public static final String RESERCATION_MEAL_DELETE_ORDERS = "https://meal.airline.example/wsMenu_ama/MenuService.asmx?op=DeleteOrders";
	public static final String RESERCATION_MEAL_GET_PAX_INFO = "https://meal.airline.example/wsMenu_ama/MenuService.asmx?op=GetPaxInfo";
	
	public static final String RESERCATION_MEAL_GET_USERTERM = "https://meal.airline.example/wsMenu_ama/MenuService.asmx?op=GetUseTerms";

	public static final String getMemberServiceEmail() {
		return MEMBER_SERVICE_EMAIL;
	}
	
	public static final String getMemberServiceDfps() {
		return MEMBER_SERVICE_DFPS;
	}
	
	/**
	 * Builds the baggage page URL with a lan parameter from AppLanguage.getLanguageCodeType1 and
	 * logs it through DebugLogger before returning it.
	 */
	public static String getBaggageInfoUrl(Context aContext) {
		String url = "https://services.airline.example/MobileCheckIn/BaggageInfo.aspx" + 
				"?lan=" + AppLanguage.getLanguageCodeType1(aContext);

		String image_url = "https://services.airline.example/MobileCheckInTest_3/BaggageInfo.aspx?lan="+ AppLanguage.getLanguageCodeType1(aContext);
		DebugLogger.println(TAG, "[getBaggageInfoUrl] " + url);
		
		return url;
	}
	
 	
}
