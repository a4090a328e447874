/*
 * Shows the booking chosen for mobile check-in and lets the user confirm it so the flight is
 * assigned. Each time the page resumes it reads the shared eCheckInStatus singleton: the PNR id
 * comes from userInfo and the booking fields come from the first entry of
 * FlightInfo/AllFlightData, and these fill the labels of the echeckin_order_info layout. The title
 * bar item runs eCheckInService.assignFlight on a background task behind a cancellable progress
 * dialog. On success the result replaces userInfo, flightInfo and paxInfo in the singleton and
 * finishes the host activity with RESULT_OK; on failure the returned error message is shown.
 */
package com.zalteno.miletra.apps;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miletra.cimobile.service.eCheckInService;
import com.miletra.cimobile.utils.MileTraUtil;
import com.zalteno.app.AppBarButtonItem;
import com.zalteno.app.AppNavigationPage;
import com.zalteno.eform.base.EmsNode;

import java.util.Map;

public class eCheckInOrderInfoPage extends AppNavigationPage {
	
    static final int LOGIN_FUNCTION_PNR = 0;
    static final int LOGIN_FUNCTION_CARD = 1;
    
    int _login_function = LOGIN_FUNCTION_PNR;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.page_mobile_checkin_title);

		// Any tap on this item reaches onTitlebarRightItemClicked, which starts the flight
		// assignment without looking at the "login" id.
		AppBarButtonItem right_item = new AppBarButtonItem();
		right_item.id = "login";
		right_item.textStringId = R.string.done;
		setTitlebarRightItem(right_item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.echeckin_order_info, container, false);
		
		return view;
	}


    @Override
    public void onResume() {
        super.onResume();
       
        // Reloading here rather than in onCreateView means the labels pick up singleton changes
        // made while another page was in front.
        reloadData();
    }

    
    void reloadData() {
        // getView is null before onCreateView and after the view is destroyed; in that case no
        // label is touched.
        View view = getView();
        if (view != null){

            EmsNode user_info = eCheckInStatus.getInstance().userInfo;
            EmsNode flight_info = eCheckInStatus.getInstance().flightInfo;
            EmsNode all_flight_data = null;
            if (flight_info != null) {
                all_flight_data = flight_info.getChild("AllFlightData");
            }
            
            // Only the first flight is shown. If FlightInfo is missing or AllFlightData is empty,
            // flight_data stays null and every flight field keeps its empty default.
            EmsNode flight_data = null;
            if (all_flight_data != null && all_flight_data.getChildSize() > 0) {
                flight_data = all_flight_data.getFirstChild();
            }
            
            
            // Empty-string defaults let the concatenations below produce blanks instead of failing
            // when a node is absent.
            String pnr_id = "";
            String booking_status = "";
            String flight_number = "";
            String departure_station = "";
            String departure_station_name = "";
            String departure_date = "";
            String departure_time = "";
            String arrival_station = "";
            String arrival_station_name = "";
            
            if (user_info != null) {
                pnr_id = user_info.getChildValue("PnrId");
            }
            
            if (flight_data != null) {
                booking_status = flight_data.getChildValue("BookingStatus");
                flight_number = flight_data.getChildValue("FlightNumber");
                departure_station = flight_data.getChildValue("DepartureStation");
                departure_station_name = flight_data.getChildValue("DepartureStationName");
                departure_date = flight_data.getChildValue("DepartureDate");
                departure_time = flight_data.getChildValue("DepartureTime");
                arrival_station = flight_data.getChildValue("ArrivalStation");
                arrival_station_name = flight_data.getChildValue("ArrivalStationName");
            }
            
            
            TextView pnr_id_label = (TextView) view.findViewById(R.id.pnr_id_label);
            TextView pnr_status_label = (TextView) view.findViewById(R.id.pnr_status_label);
            TextView aircd_label = (TextView) view.findViewById(R.id.aircd_label);
            TextView flight_number_label = (TextView) view.findViewById(R.id.flight_number_label);
            TextView cabin_class_label = (TextView) view.findViewById(R.id.cabin_class_label);
            TextView departure_label = (TextView) view.findViewById(R.id.departure_label);
            TextView arrival_label = (TextView) view.findViewById(R.id.arrival_label);
            TextView departure_date_label = (TextView) view.findViewById(R.id.departure_date_label);
            
            
            pnr_id_label.setText(getString(R.string.page_pnr_info_comfirm_pnr_id) + pnr_id);
            
            // An empty status hides the whole status row (GONE also frees its space), so no bare
            // prefix text is left on screen.
            if (booking_status == null || booking_status.length() == 0){
                pnr_status_label.setVisibility(View.GONE);
            }else{
                pnr_status_label.setVisibility(View.VISIBLE);
                pnr_status_label.setText(getString(R.string.page_pnr_info_comfirm_pnr_status) + booking_status);
            }
            
            // The first two characters go to the carrier label and the rest to the number label,
            // so "AB123" becomes "AB" and "123". A value of two or fewer characters leaves both
            // labels as the layout defines them.
            if (flight_number != null && flight_number.length() > 2) {
                aircd_label.setText(flight_number.substring(0, 2));
                flight_number_label.setText(flight_number.substring(2));
            }
            
            
            // Parts are joined with a single space, so missing values leave just " " on the label.
            departure_date_label.setText(departure_date + " " + departure_time);
            departure_label.setText(departure_station_name + " " + departure_station);
            arrival_label.setText(arrival_station_name + " " + arrival_station);
            
            
            
            // The cabin text is built by MileTraUtil from the whole flight entry rather than from
            // one named field.
            String cabinClassDescription = MileTraUtil.getCabinString(getActivity(), flight_data);
            cabin_class_label.setText(cabinClassDescription);
            
        }
    }

	
	@Override
	protected void onTitlebarRightItemClicked(String aItemId) {
		super.onTitlebarRightItemClicked(aItemId);
		
		assignFlight();
	}
	
	void assignFlight() {
		// The background call, the result handler and the dialog's cancel runnable all use this
		// one service instance, so a cancel from the dialog is what isCanceled later reports.
		final eCheckInService service = new eCheckInService();
		
		AsyncTask<String, String, Map<String, Object>> async_task = new AsyncTask<String, String, Map<String, Object>>(){
	        @SuppressWarnings("unchecked")
			@Override
	        protected Map<String, Object> doInBackground(String... params) {
	            return service.assignFlight(getActivity());
	        }
	
	        @Override
	        protected void onPostExecute(Map<String, Object> aResultObj) {
	            super.onPostExecute(aResultObj);
	            
	            // A cancelled request drops its result, so a late response cannot overwrite the
	            // singleton or close the activity.
	            if (service.isCanceled() == false){
	                getDialogManager().hideProgressDialog();
	                
	                if (aResultObj != null){
	                    // The map is expected to hold a Boolean under "result", an EmsNode under
	                    // "service_result" on success and a String under "error_message" on
	                    // failure.
	                    boolean result = (Boolean) aResultObj.get("result");
		          		Log.e("key", aResultObj.toString());
	                    
	                    if (result) {
	                        EmsNode service_result = (EmsNode) aResultObj.get("service_result");
	                        EmsNode user_info = service_result.getChild("UserInfo");
	                        EmsNode flight_info = service_result.getChild("FlightInfo");
	                        EmsNode pax_info = service_result.getChild("PaxInfo");
	                        
	                        // The three nodes are replaced together. A child missing from the
	                        // response stores null, and a null paxInfo makes
	                        // eCheckInStatus.isLogin false.
	                        eCheckInStatus.getInstance().userInfo = user_info;
	                        eCheckInStatus.getInstance().flightInfo = flight_info;
	                        eCheckInStatus.getInstance().paxInfo = pax_info;
	       
	                        
	                        Activity activity = getActivity();
	                        if (activity != null) {
	                            // RESULT_OK tells the starting activity that the assignment
	                            // succeeded. getActivity can be null if the page was detached
	                            // while the request ran.
	                            activity.setResult(Activity.RESULT_OK);
	                            activity.finish();
	                        }
	                        
	                    }else{
	                        String error_message = (String) aResultObj.get("error_message");
	                        getDialogManager().alertErrorMessage(error_message);
	                    }
	                }
	            }
	        }
	    };
	    
	    // The dialog is shown before execute so it covers the whole request. Its runnable only
	    // calls service.cancel(), so onPostExecute still runs and relies on the isCanceled check.
	    getDialogManager().showProgressDialog(getString(R.string.alert_message_loging), true, new Runnable() {
	        @Override
	        public void run() {
	            service.cancel();
	        }
	    });
	    // doInBackground ignores its parameters, so the "" argument carries nothing.
	    async_task.execute("");
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// After the base handling, back finishes the whole hosting activity instead of only
		// leaving this page.
		Activity activity = getActivity();
		activity.finish();		
	}
	
}
