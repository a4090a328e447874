/*
 * Lists every flight in the shared check-in status as a row with a radio button and sends the
 * chosen flight to the seat-map service. onCreateView gives the buttons consecutive ids from
 * FIRST_ID, and the click handler records the clicked id in _checked_id. The title-bar Done button
 * turns that id back into a flight index, reads the flight number and runs the service call in an
 * AsyncTask behind a cancellable progress dialog. On success the shared status is replaced with
 * the returned data and a change-seat page is pushed with the seat map and the selected flight
 * node.
 */
package com.zalteno.miletra.apps;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.miletra.cimobile.service.eCheckInService;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppBarButtonItem;
import com.zalteno.app.AppNavigationPage;
import com.zalteno.eform.base.EmsNode;

import java.util.Map;

public class eCheckInChangeSeatSelectFlightPage extends AppNavigationPage {

	/**
	 * Base view id for the flight buttons: flight n gets FIRST_ID + n, so the third flight is
	 * 10002 and maps back to index 2 in getSeatMap.
	 */
	static final int FIRST_ID = 10000;

	/**
	 * Snapshot of the shared flight info taken when the view is built; getSeatMap indexes into
	 * this node, not into whatever the status holds later.
	 */
	EmsNode _flight_info;
	/**
	 * Id of the selected button, always FIRST_ID plus a flight index; it starts at 0 until a view
	 * with at least one flight has been built, which getSeatMap rejects as a negative index.
	 */
	protected int _checked_id;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.page_mobile_checkin_title);
		AppBarButtonItem right_item = new AppBarButtonItem();
		right_item.id = "select";
		right_item.textStringId = R.string.done;
		this.setTitlebarRightItem(right_item);
        
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.echeckin_change_seat_select_flight, container, false);
		
		RadioGroup selection_group = (RadioGroup) view.findViewById(R.id.selection_group);
		
		_flight_info = eCheckInStatus.getInstance().flightInfo;
		if(_flight_info != null) {
			EmsNode all_flight_data = _flight_info.getChild("AllFlightData");
			if(all_flight_data != null) {
				// Ids are assigned in iteration order, so the button id and the child index in
				// AllFlightData stay aligned.
				int button_id = FIRST_ID;
				for(EmsNode flight_data : all_flight_data) {
					String flight_number = flight_data.getChildValue("FlightNumber");
					String departure_date = flight_data.getChildValue("DepartureDate");
					String seat_map = flight_data.getChildValue("SeatMap");
					
					View item_view = inflater.inflate(R.layout.echeckin_change_seat_select_flight_item_view, null);
					RadioButton selection_button = (RadioButton) item_view.findViewById(R.id.selection_button);
					selection_button.setId(button_id++);
					// The view id is overwritten just above, so this tag is how the click handler
					// later finds the button inside each row.
					selection_button.setTag(R.id.selection_button);
					TextView flight_number_label = (TextView) item_view.findViewById(R.id.flight_number_label);
					TextView flight_date_label = (TextView) item_view.findViewById(R.id.flight_date_label);
					
					flight_number_label.setText(flight_number);
					flight_date_label.setText(departure_date);
					
					// Only flights whose SeatMap is exactly "Y" show a button; a hidden button
					// still uses up its id, so the numbering does not skip.
					if(seat_map != null && seat_map.equals("Y")) {
						selection_button.setVisibility(View.VISIBLE);
					}
					else {
						selection_button.setVisibility(View.GONE);
					}
					
					// The buttons sit inside inflated row views rather than directly in the
					// RadioGroup, so the group does not make them exclusive; this handler records
					// the clicked id and unchecks every other row's button by hand.
					selection_button.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Callback.onClick_ENTER(arg0);
							_checked_id = arg0.getId();
							int size = selection_group.getChildCount();
							for(int i=0; i<size; i++){
								View child = selection_group.getChildAt(i);
								RadioButton selection_button =  (RadioButton) child.findViewWithTag(R.id.selection_button);
								if(selection_button.getId() != arg0.getId()){
									selection_button.setChecked(false);
								}
							}
							Callback.onClick_EXIT(arg0);
						}
					});					
					selection_group.addView(item_view);
				}
				// Makes the first flight the default choice, keeping _checked_id in step with the
				// checked button.
				if(all_flight_data.getChildSize() > 0) {
					_checked_id = FIRST_ID;
					selection_group.check(FIRST_ID);
				}
			}
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		reloadData();
	}

	void reloadData() {
		View view = this.getView();
		if(view == null) {
			return;
		}
	}
	
	@Override
	protected void onTitlebarRightItemClicked(String aItemId) {
		this.getSeatMap();
	}	
	
	void getSeatMap(){
		View view = this.getView();
		if(view != null) {
			RadioGroup group = (RadioGroup) view.findViewById(R.id.selection_group);
			int selected_index = _checked_id - FIRST_ID;
			EmsNode all_flight_data = _flight_info != null ? _flight_info.getChild("AllFlightData") : null;
			EmsNode flight_data = null;
			String flight_number = null;
			// Nothing is requested when there is no flight data or the index is outside 0..size-1,
			// for example when _checked_id is still 0.
			if(all_flight_data != null && selected_index >= 0 && selected_index < all_flight_data.getChildSize()) {
				flight_data = all_flight_data.getChild(selected_index);
				flight_number = flight_data.getChildValue("FlightNumber");
			}
			if(flight_number != null) {
				this.getSeatMap(flight_number, flight_data);
			}
		}
	}
	
	void getSeatMap(final String aFlightNumber, final EmsNode aFlightData) {
		final eCheckInService service = new eCheckInService();
		AsyncTask<String, String, Map<String, Object>> task = new AsyncTask<String, String, Map<String, Object>>() {
			
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				return service.getSeatMap(getActivity(), aFlightNumber);
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Map<String, Object> aResultObj) {
				super.onPostExecute(aResultObj);
				
				// A result that arrives after the user cancelled the progress dialog is dropped
				// without touching the dialog or the shared status.
				if(service.isCanceled())
					return; // canceled
				
				getDialogManager().hideProgressDialog();
				
				if(aResultObj != null) {
					boolean result = (Boolean)aResultObj.get("result");
					if(result) {
						// Parse result
						EmsNode service_result = (EmsNode) aResultObj.get("service_result");
						EmsNode user_info = service_result.getChild("UserInfo");
						eCheckInStatus.getInstance().userInfo = user_info;
						
						EmsNode flight_info = service_result.getChild("FlightInfo");
						eCheckInStatus.getInstance().flightInfo = flight_info;
						
						EmsNode pax_info = service_result.getChild("PaxInfo");
						eCheckInStatus.getInstance().paxInfo = pax_info;
						
						EmsNode seat_map_info = service_result.getChild("SeatMapInfo");
						
						// aFlightData is a node from the flight info captured before the
						// assignment above, so the new page gets the originally selected flight.
						eCheckInChangeSeatPage page = new eCheckInChangeSeatPage();
						page.setData(seat_map_info, aFlightData);
						getNavigationController().pushPage(page);
					}
					else {
						String error_message = (String) aResultObj.get("error_message");
						getDialogManager().alertErrorMessage(error_message);
					}
				}
			}
		};
        // The dialog is shown before the task starts; its cancel action only flags the service,
        // which onPostExecute checks. The execute argument is ignored by doInBackground.
        getDialogManager().showProgressDialog(getString(R.string.alert_message_loging),
                true, new Runnable() {

                    @Override
                    public void run() {
                    	service.cancel();
                    }
                });
        task.execute("");
	}

}
