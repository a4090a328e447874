/*
 * Central table of remote service endpoint addresses as public string constants, grouped by
 * feature: timetable, member services, booking, my flight, mobile check-in, flight status, the app
 * version check and a header-hiding configuration. Nothing here is computed; callers read a
 * constant and send their request to it.
 */
package com.zalteno.miletra.apps;

public class CIMobileServiceUrl {

	/**
	 * The station list and the timetable information use separate services.
	 */
	public static final String GET_TIME_TABLE_STN_URL = "http://api.carrier.example:8099/StnService/WebService.asmx";
	public static final String GET_TIME_TABLE_INFO_URL = "https://api.carrier.example/timetable/Service.asmx";

	/**
	 * The two member service constants differ only in the service file under the same path.
	 */
	public static final String MEMBER_SERVICE_DFPS = "https://api.carrier.example/DfpsMbWS/wsvDfps.asmx";
	public static final String MEMBER_SERVICE_EMAIL = "https://api.carrier.example/DfpsMbWS/wsvEmail.asmx";

	/**
	 * Booking endpoints for query, BOOKING_PAXPNR, DFP, payment, order, repayment and ticketing;
	 * most of them, and BOOKING_ITINERARY further down, share one path prefix.
	 */
	public static final String BOOKING_QUERY = "https://api.carrier.example/olb_wcf/Query/Query.asmx";
	public static final String BOOKING_PAXPNR = "https://api.carrier.example/olb_wcf/pnr/paxpnr.asmx";
	public static final String BOOKING_DFP = "https://api.carrier.example/olb_wcf/DFP/DFP.asmx";
	public static final String BOOKING_PAYMENT = "https://api.carrier.example/PaymentService/PaymentService.asmx";
	public static final String BOOKING_ORDER = "https://api.carrier.example/olb_wcf/Order/Order.asmx";
	public static final String BOOKING_REPAYMENT = "https://api.carrier.example/olb_wcf/Payment/Repayment.asmx";
	public static final String BOOKING_TKTING = "https://api.carrier.example/olb_wcf/ticketing/tkting.asmx";


	/**
	 * The my-flight service sits on a different host from the booking services.
	 */
	public static final String MYFLIGHT = "https://mweb.carrier.example/ws_MyTravelMG/MyTravelSrv.asmx";

	/**
	 * Every check-in constant points at the same service file and selects its operation with the
	 * op query parameter, whose value carries a numbered operation code.
	 */
	public static final String CHECK_IN_LOGIN_BY_PNR_URL = "https://api.carrier.example/MobileCheckIn/mobilecheckinservice.asmx?op=M01_LoginByPnr";
	public static final String CHECK_IN_LOGIN_BY_CARD_ID_URL = "https://api.carrier.example/MobileCheckIn/mobilecheckinservice.asmx?op=M02_LoginByCardId";

	public static final String CHECK_IN_SELECT_PNR_URL = "https://api.carrier.example/MobileCheckIn/mobilecheckinservice.asmx?op=M03_SelectPnr";
	public static final String CHECK_IN_ASSIGN_FLIGHT_URL = "https://api.carrier.example/MobileCheckIn/mobilecheckinservice.asmx?op=M04_AssignFlight";
	public static final String CHECK_IN_CHECK_IN_URL = "https://api.carrier.example/MobileCheckIn/mobilecheckinservice.asmx?op=M05_CheckIn";
	public static final String CHECK_IN_CANCEL_CHECK_IN_URL = "https://api.carrier.example/MobileCheckIn/mobilecheckinservice.asmx?op=M06_CancelCheckIn";
	public static final String CHECK_IN_GET_SEAT_MAP_IN_URL = "https://api.carrier.example/MobileCheckIn/mobilecheckinservice.asmx?op=M07_GetSeatMap";
	public static final String CHECK_IN_CHANGE_SEAT_IN_URL = "https://api.carrier.example/MobileCheckIn/mobilecheckinservice.asmx?op=M08_ChangeSeat";
	public static final String CHECK_IN_GET_ALL_INFO_URL = "https://api.carrier.example/MobileCheckIn/mobilecheckinservice.asmx?op=M09_GetAllInfo";
	public static final String CHECK_IN_GET_BAR_CODE_INFO_URL = "https://api.carrier.example/MobileCheckIn/mobilecheckinservice.asmx?op=M10_GetBarCode";
	public static final String CHECK_IN_GET_BOARDING_PASS_INFO_URL = "https://api.carrier.example/MobileCheckIn/mobilecheckinservice.asmx?op=M11_GetBoardingPass";
	public static final String CHECK_IN_LOGIN_BY_CARD_ID_2_URL = "https://api.carrier.example/MobileCheckIn/mobilecheckinservice.asmx?op=M13_LoginByCardId_2";
	public static final String CHECK_IN_LOGIN_BY_CARD_TOKEN_URL = "https://api.carrier.example/MobileCheckIn/mobilecheckinservice.asmx?op=M14_LoginByCardToken";

	public static final String BOOKING_ITINERARY = "https://api.carrier.example/olb_wcf/itinerary/itinerary.asmx";

	/**
	 * Both flight status constants use one service and differ only in the op operation, flight
	 * info versus station info.
	 */
	public static final String GET_FLIGHT_STAUS_FLTINFO_URL = "https://flights.carrier.example/FlightWebService/service.asmx?op=GetFlightInfo";
	public static final String GET_FLIGHT_STAUS_STN_URL = "https://flights.carrier.example/FlightWebService/service.asmx?op=GetStationInfo";

	/**
	 * A JSON document rather than a service endpoint, like CHECK_HIDE_HEADER_JSON below.
	 */
	public static final String APP_VERSION_CHECK_URL = "https://mobile.carrier.example/service/cimobile/check_version.json";

	public static final String CHECK_HIDE_HEADER_JSON = "https://mweb.carrier.example/App_Mobile_Redirect/mobile_app_js_android.json";

}
