/*
 * Shows the booking reference and one card per flight, read from the shared eCheckInStatus state.
 * onCreateView reads PnrId from userInfo and walks AllFlightData in flightInfo. It calls
 * addItemView for each flight, passing a departure title for the first flight and an onward title
 * for every other. addItemView inflates an item layout, fills its labels from the flight node and
 * appends it to flight_info_view. The cards are rebuilt each time the view is created.
 */
package com.zalteno.miletra.apps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miletra.cimobile.utils.MileTraUtil;
import com.zalteno.app.AppNavigationPage;
import com.zalteno.eform.base.EmsNode;

public class eCheckInFlightInfoPage extends AppNavigationPage
{
	static final int LOGIN_FUNCTION_PNR 
		= 0;
	static final int LOGIN_FUNCTION_CARD 
		= 1;
	
	int _login_function= LOGIN_FUNCTION_PNR;
	
	/***************************************************************************
	 * Override AppNavigationPage
	 **************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.page_mobile_checkin_title);	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.echeckin_flight_info, container, false);
		
		EmsNode user_info 
			= eCheckInStatus.getInstance().userInfo;
		EmsNode all_flight_data 
			= eCheckInStatus.getInstance(
				).flightInfo.getChild("AllFlightData");
		String pnr_id
			= user_info.getChildValue("PnrId");
		
		TextView pnr_label 
			= (TextView) view.findViewById(
				R.id.pnr_label);
		ViewGroup flight_info_view
			= (ViewGroup) view.findViewById(
				R.id.flight_info_view);
		
		// The label text and the PNR are joined with no separator; a null PnrId prints as "null"
		// under %s.
		pnr_label.setText(String.format("%s%s", getString(R.string.page_check_in_flight_info_pnr), pnr_id));
		
		int all_flight_data_size 
			= all_flight_data.getChildSize();
		
		// Cards follow node order: three flights give one departure card and then two onward
		// cards.
		for (int i = 0; i < all_flight_data_size; i++)
		{
			EmsNode flight_data
				= all_flight_data.getChild(i);
			
			if (i == 0)
			{
				addItemView(inflater, flight_data, 
					getString(R.string.page_check_in_departure_flight), 
					flight_info_view);
			}
			else
			{
				addItemView(inflater, flight_data, 
					getString(R.string.page_check_in_onward_flight), 
					flight_info_view);
			}
		}
		return view;
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		reloadData();
	}	

	/***************************************************************************
	 * Internal Methods
	 **************************************************************************/
	void reloadData()
	{
		getView();
	}	
	
	/**
	 * The view is inflated with attachToRoot false and then added explicitly, so aViewGroup
	 * supplies the layout params while the child is added only once.
	 */
	void addItemView(LayoutInflater inflater, EmsNode aFlightData, 
		String aTitle, ViewGroup aViewGroup)
	{
		String flight_number 
			= aFlightData.getChildValue("FlightNumber");
		String cabin_class_description 
			= MileTraUtil.getCabinString(
				getActivity(), aFlightData);
		String departure_station 
			= aFlightData.getChildValue("DepartureStation");
		String departure_station_name 
			= aFlightData.getChildValue("DepartureStationName");
		String departure_date 
			= aFlightData.getChildValue("DepartureDate");
		String departure_time 
			= aFlightData.getChildValue("DepartureTime");
		String arrival_station
			= aFlightData.getChildValue("ArrivalStation");
		String arrival_station_name
			= aFlightData.getChildValue("ArrivalStationName");
		
		View item_view 
			= inflater.inflate(R.layout.echeckin_flight_info_item, 
				aViewGroup, false);
		
		TextView title_label 
			= (TextView) item_view.findViewById(R.id.title_label);
		TextView aircd_label
			= (TextView) item_view.findViewById(R.id.aircd_label);
		TextView flight_number_label 
			= (TextView) item_view.findViewById(R.id.flight_number_label);
		TextView cabin_class_label 
			= (TextView) item_view.findViewById(R.id.cabin_class_label);
		TextView departure_label 
			= (TextView) item_view.findViewById(R.id.departure_label);
		TextView departure_date_label 
			= (TextView) item_view.findViewById(R.id.departure_date_label);
		TextView arrival_label 
			= (TextView) item_view.findViewById(R.id.arrival_label);
		
		title_label.setText(aTitle);
		// The first two characters go to one label and the rest to another: "AB123" becomes "AB"
		// and "123". The flight number therefore needs at least two characters, or substring
		// throws.
		aircd_label.setText(flight_number.substring(0, 2));
		flight_number_label.setText(flight_number.substring(2));
		cabin_class_label.setText(cabin_class_description);
		// Shows the station name first, then a space, then the station code; the arrival line
		// below uses the same order.
		departure_label.setText(String.format("%s %s", departure_station_name, departure_station));
		// Date and time are shown as stored in the node, joined by one space, with no parsing.
		departure_date_label.setText(String.format("%s %s", departure_date, departure_time));
		arrival_label.setText(String.format("%s %s", arrival_station_name, arrival_station));

		aViewGroup.addView(item_view);
	}
}
