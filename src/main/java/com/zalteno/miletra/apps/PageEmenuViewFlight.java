/*
 * Shows a list of menus for one flight under a header that gives the departure year, the month and
 * day, and the departure and arrival airports of the first menu. A caller supplies the menus
 * through setData and the date through setDepartureDate before the page starts. onStart binds the
 * adapter and the click handler, then fills the header through onRefreshPage. Tapping a row pushes
 * a PageEmenuViewMenu for that menu. onPageBack clears the stored state so that the next start
 * sets everything up again.
 */
package com.zalteno.miletra.apps;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miletra.cimobile.model.eMenuMenu;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppNavigationPage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class PageEmenuViewFlight extends AppNavigationPage
	implements View.OnClickListener {

	/**
	 * Menus supplied by setData; the adapter reads this field at each call, so it may be null,
	 * which getCount treats as no rows.
	 */
	private Vector<eMenuMenu> _data = null;
	private ViewGroup _root = null;
	private ListView list_view = null;
	private Date _departure_date = null;
	private SimpleDateFormat _format1 = new SimpleDateFormat("yyyy");
	private SimpleDateFormat _format2 = new SimpleDateFormat("MM/dd");
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.emenu_title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.app_emenu_view_flight, container, false);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Setup runs only while _root is null, which holds on the first start or after
		// releaseMember cleared it on back navigation; a later start with _root still set rebinds
		// nothing and skips onRefreshPage.
		if (_root == null) {
			// Views are looked up across the whole activity rather than inside this page's own
			// view.
			_root = (ViewGroup) getActivity().findViewById(R.id.root);

			list_view = (ListView) getActivity().findViewById(R.id.mealsList);
			list_view.setAdapter(new FlightListAdapter(getActivity()));
			list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					Callback.onItemClick_ENTER(arg1, position);
					// The menu page opens with operation 0 and no flight info, carrying only the
					// tapped menu taken from _data.
					PageEmenuViewMenu page = new PageEmenuViewMenu();
					page.operation = 0;
					page.setFlightInfo(null);
					page.setData(_data.get(position));
					
					getNavigationController().pushPage(page);
					Callback.onItemClick_EXIT(arg1, position);
				}
				
			});

			onRefreshPage();
		}
	}

	@Override
	public void onClick(View aView) {
		
	}

	public void onRefreshPage() {
		setTitle(getString(R.string.emenu_view_menu));
		
        TextView flight_menu_year = (TextView)getActivity().findViewById(R.id.flight_menu_year);
        TextView flight_menu_date = (TextView)getActivity().findViewById(R.id.flight_menu_date);
        TextView flight_menu_arrival_name = (TextView)getActivity().findViewById(R.id.flight_menu_arrival_name);
        TextView flight_menu_departure_name = (TextView)getActivity().findViewById(R.id.flight_menu_departure_name);
        
        // The year and the month/day go into separate fields through the two formats; with no date
        // both fields are blanked.
        if (_departure_date != null) {
            flight_menu_year.setText(_format1.format(_departure_date));
            flight_menu_date.setText(_format2.format(_departure_date));
        } else {
        	flight_menu_year.setText("");
        	flight_menu_date.setText("");
        }
        // Airport names and codes come from the first menu only, each shown as name followed by
        // code, and both fields are blanked when there are no menus.
        if (_data != null && _data.size() > 0) {
            eMenuMenu first_menu = _data.get(0);
            flight_menu_departure_name.setText(first_menu.departureAirportName + " " + first_menu.departureAirportCode);
            flight_menu_arrival_name.setText(first_menu.arrivalAirportName + " " + first_menu.arrivalAirportCode);
        } else {
        	flight_menu_arrival_name.setText("");
        	flight_menu_departure_name.setText("");
        }

	}
	
	public void setData(Vector<eMenuMenu> aData) {
		_data = aData;
	}

	public void onPageBack() {
		releaseMember();
		
	}
	
	/**
	 * Clears the data, the date and _root; clearing _root is what makes the next onStart redo the
	 * list setup.
	 */
	private void releaseMember() {
		_data = null;
		_departure_date = null;
		_root = null;
	}
	
	public void setDepartureDate(Date aDate) {
		_departure_date = aDate;
	}
	
    class FlightListAdapter extends BaseAdapter {

    	private LayoutInflater _inflater = null;
    	
    	public FlightListAdapter(Context aContext) {
    		_inflater = LayoutInflater.from(aContext);
    	}
    	
		@Override
		public int getCount() {
			return _data == null ? 0 : _data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View aConvertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (aConvertView == null) {
                aConvertView = _inflater.inflate(R.layout.app_emenu_view_flight_item_view, null);
                vh = new ViewHolder();
                vh.number = (TextView)aConvertView.findViewById(R.id.flight_menu_number);
                vh.first = (TextView)aConvertView.findViewById(R.id.flight_menu_service);
                vh.custom = (TextView)aConvertView.findViewById(R.id.flight_menu_type);
                aConvertView.setTag(vh);
            } else {
                vh = (ViewHolder)aConvertView.getTag();
            }

            eMenuMenu item = _data.get(position);
            vh.first.setText(item.details);
            // The row shows the menu's details and the flight number behind a fixed prefix.
            vh.number.setText("CI" + item.flightNumber);
			return aConvertView;
		}
		
        private class ViewHolder {
            public TextView number = null;
            public TextView first = null;
            public TextView custom = null;
        }

    }

}
