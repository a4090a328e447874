/*
 * Holds the check-in data shared by the pages in one process-wide object. Each EmsNode field holds
 * one part of the latest service response, and pages read and replace these fields directly.
 * getInstance creates the single instance on first use, and clear resets every field to null.
 * getBoardingInfo builds a flat JSON summary from the first flight and the matching passenger, and
 * getSavedBoardingInfo reads a JSON file whose name comes from the stored MemberBoardingTable row.
 */
package com.zalteno.miletra.apps;

import android.content.ContentValues;
import android.content.Context;

import com.zalteno.app.AppStorage;
import com.zalteno.database.MemberBoardingTable;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.util.StringUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class eCheckInStatus {
	private static eCheckInStatus _instance = null;
    public EmsNode userInfo;
    public EmsNode flightInfo;
    public EmsNode paxInfo;
    public EmsNode changed_seat_paxInfo;
    public EmsNode pnrListInfo;
    public EmsNode boardingInfo;
    
	private eCheckInStatus() { 	
	}
	
	/**
	 * The object is created on the first call, and later calls return that same object until clear
	 * resets its fields or the process ends.
	 */
	public static eCheckInStatus getInstance() {
		if (_instance == null) {
			_instance = new eCheckInStatus();
		}
		return _instance;
	}

	public void clear() {
		userInfo = null;
		flightInfo = null;
		paxInfo = null;
		changed_seat_paxInfo = null;
		pnrListInfo = null;
		boardingInfo = null;
	}
	
	public boolean isLogin() {
		// Login is defined only by paxInfo being set; userInfo or flightInfo alone does not count.
		boolean isLogin = (paxInfo != null);
		return isLogin;
	}

	public JSONObject getSavedBoardingInfo(Context aContext) {
		MemberBoardingTable table = new MemberBoardingTable(aContext);
		ContentValues cv = table.load();
		table.close();

		
		String boarding_file = "";
		if (cv != null) {
			boarding_file = cv.getAsString("boarding_file");
		}
		
		JSONObject saved_info = null;
		// A missing row or an empty file name returns null without touching storage.
		if (boarding_file != null && boarding_file.length() > 0) {
			// remove old extension, if it exists
			boarding_file = StringUtils.removePathExtension(boarding_file);
			// append json extension
			boarding_file = boarding_file + ".json";
			
		    // The file is looked up under the app data root, using the stored name with its
		    // extension replaced by .json as described above.
		    File app_data_root = AppStorage.getAppDataRootPath(aContext);
			File file = new File(app_data_root, boarding_file);
			String info_str = StringUtils.readStringFromFile(file);
			
            try {
				// Content that does not parse as JSON gives null instead of passing the exception
				// on.
				saved_info = new JSONObject(info_str);
				
			} catch (JSONException e1) {
				e1.printStackTrace();
				saved_info = null;
			}

		}
		
		return saved_info;
	}
	
	public JSONObject getBoardingInfo() {

        EmsNode pax_data = null;
        String uname = "";
        String card_id = "";
        
		EmsNode user_info = userInfo;
		EmsNode pax_info = paxInfo;
		EmsNode flight_info = flightInfo;
		
		
		if (user_info != null) {
			uname = user_info.getChildValue("Uname");
			card_id = user_info.getChildValue("CardId");
		}

		if (pax_info != null) {
			EmsNode all_pax_data = pax_info.getChild("AllPaxData");
			if (all_pax_data != null)
			for (EmsNode search_pax_data : all_pax_data) {
				// The first AllPaxData entry matches if its PaxName equals Uname or its DynaCardId
				// equals CardId. Missing passenger fields read as "", so with no userInfo (Uname
				// stays "") a passenger without a name matches.
				String test_pax_name = search_pax_data.getChildValue("PaxName", "");
				String test_card_id = search_pax_data.getChildValue("DynaCardId", "");
				if (test_pax_name.equals(uname) || test_card_id.equals(card_id)) {
					pax_data = search_pax_data;
					break;
				}					
			}
		}
		
		
		EmsNode flight_data = null;

		if (flight_info != null) {
			EmsNode all_flight_data = flight_info.getChild("AllFlightData");

			if (all_flight_data != null && all_flight_data.getChildSize() > 0) {
				// Only the first flight feeds the summary.
				flight_data = all_flight_data.getChild(0);
			}
		}
		
		String info_flight_number = "";
		String info_cabin_class = "";
		String info_departure_date = "";
		String info_departure_station = "";
		
		String info_pax_name = "";
		String info_seat_number = "";
		String info_sec_no = "";
		
		if (flight_data != null) {
			info_flight_number = flight_data.getChildValue("FlightNumber", "");
			info_cabin_class = flight_data.getChildValue("CabinClass", "");
			info_departure_date = flight_data.getChildValue("DepartureDate", "");
			info_departure_station = flight_data.getChildValue("DepartureStation", "");
		}
		
		if (pax_data != null) {
			info_pax_name = pax_data.getChildValue("PaxName", "");
			info_seat_number = pax_data.getChildValue("SeatNumber", "");
			info_sec_no = pax_data.getChildValue("SecNo", "");
		}
		
		
        // All seven keys are always written; a missing flight or passenger leaves its keys as
        // empty strings.
        JSONObject info = new JSONObject();
        try {
	        info.put("FlightNumber", info_flight_number);
	        	
	        info.put("CabinClass", info_cabin_class);
	        info.put("DepartureDate", info_departure_date);
	        info.put("DepartureStation", info_departure_station);

	        info.put("PaxName", info_pax_name);
	        info.put("SeatNumber", info_seat_number);
	        info.put("SecNo", info_sec_no);
	        
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
		return info;
	}
	

}
