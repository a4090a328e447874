/*
 * Lets the user pick an airport, filtered by a search box, from one of several airport groupings
 * held by the AirportTable singleton. reloadData flattens the chosen grouping into _data, where
 * each group contributes a header entry with empty code and name, followed by its matching
 * airports. The adapter draws headers and airports with different layouts, and typing re-runs
 * reloadData through the text watcher. Tapping an airport calls select, which clears state, hides
 * the keyboard, reports the choice to the listener and pops this page. The caller sets the
 * listener, data source and title before the page starts.
 */
package com.zalteno.miletra.apps;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miletra.cimobile.model.AirportTable;
import com.miletra.cimobile.model.FlightAirport;
import com.miletra.cimobile.utils.DebugLogger;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppBarButtonItem;
import com.zalteno.app.AppNavigationPage;

import java.util.Vector;

public class PageFlightScheduleSelectAirportCode extends AppNavigationPage {

	private static final String TAG = "PageFlightScheduleSelectAirportCode"; 
	
	/**
	 * Header entries are recognised by an empty code and name and ignore taps; any other row is
	 * selected.
	 */
	private AdapterView.OnItemClickListener _list_view_on_click_listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> aParentView, View aView, int aIndex, long aRowId) {
			Callback.onItemClick_ENTER(aView, aIndex);
			FlightAirport airport = _data.get(aIndex);
			if (airport.getCode().equals("") && airport.getName().equals("")) {
				// (do nothing)
			} else {
				select(airport);
			}
			Callback.onItemClick_EXIT(aView, aIndex);
		}
		
	};
	
	private BaseAdapter _list_view_adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return _data.size();
		}

		@Override
		public Object getItem(int aIndex) {
			return _data.get(aIndex);
		}

		@Override
		public long getItemId(int aIndex) {
			return aIndex;
		}

		@Override
		public View getView(int aPosition, View aConvertView, ViewGroup aParentView) {
			// Type 1 rows are group headers showing only the category, and type 0 rows show name
			// and code; because getViewTypeCount returns 2, the ListView recycles views only
			// within one type, so the tag read back matches the layout.
			int type = getItemViewType(aPosition);
			FlightAirport airport = (FlightAirport)getItem(aPosition);
			if (type == 1) {
				ViewHolder holder = null;
				if (aConvertView == null) {
					aConvertView = getActivity().getLayoutInflater().inflate(R.layout.app_flight_schedule_select_airport_code_category_item, null);
					holder = new ViewHolder();
					holder.name = (TextView)aConvertView.findViewById(R.id.select_airport_name);
					aConvertView.setTag(holder);
				} else {
					holder = (ViewHolder)aConvertView.getTag();
				}
				holder.name.setText(airport.getCategory());
			} else {
				ViewHolder holder = null;
				if (aConvertView == null) {
					aConvertView = getActivity().getLayoutInflater().inflate(R.layout.app_flight_schedule_select_airport_code_item, null);
					holder = new ViewHolder();
					holder.name = (TextView)aConvertView.findViewById(R.id.select_airport_name);
					holder.code = (TextView)aConvertView.findViewById(R.id.select_airport_code);
					aConvertView.setTag(holder);
				} else {
					holder = (ViewHolder)aConvertView.getTag();
				}
				holder.name.setText(airport.getName());
				holder.code.setText(airport.getCode());
			}
			return aConvertView;
		}

		class ViewHolder {
			public TextView name;
			public TextView code;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Positions past the end of _data are logged and treated as airport rows instead of
			// throwing.
			if (position < _data.size()) {
				FlightAirport airport = _data.get(position);
				return airport.getCode().equals("") ? 1 : 0;
			} else {
				DebugLogger.println(TAG, "Array index out of range");
				return 0;
			}
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
	};
	
	private Vector<FlightAirport> _data = new Vector<FlightAirport>();
	/**
	 * Normalised search text kept across restarts of the page; onStart puts it back into the
	 * search box and reloads with it, and clear resets it.
	 */
	private String _search_key = "";
	String _city = "";
	private String _title = null;
	private EditText _search_edit = null;
	private TextWatcher _search_watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) { }
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
		@Override
		public void afterTextChanged(Editable s) {
			reloadData(s.toString());
		}
	};
	private SelectFlightAirportCodeListener _listener = null;
	public int _datasource = 0; // flight status:0, time table:1, booking departure:2, booking return:3, arrival:4, departure:5

	@Override
	protected void onTitlebarRightItemClicked(String aItemId) {
		super.onTitlebarRightItemClicked(aItemId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppBarButtonItem right_item = new AppBarButtonItem();
		right_item.id = "next";
		right_item.textStringId = R.string.command_ok;
		setTitlebarRightItem(right_item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.app_flight_schedule_select_airport_code, container, false);
		return view;
	}
	
	public void onRefreshPage() {
		
	}

	public void onRestorePage() {
		
	}

	public void onPageClosed() {
		
	}

	public void onPageBack() {
		clear();
	}

	/**
	 * Must run after onStart has set _search_edit, since it uses that view's window token to hide
	 * the soft keyboard before dropping the reference.
	 */
	public void clear() {
		_data.clear();
		_search_key = "";
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(_search_edit.getWindowToken(), 0);
		
		_search_edit = null;
	}
	
	@Override
	public void onStart() {
		super.onStart();

		setTitle(_title);

		// setup search edit view
		_search_edit = (EditText)getActivity().findViewById(R.id.select_search);
		// The watcher is removed before the text is restored so setText does not trigger
		// reloadData and repeated starts never register it twice; reloadData is then called once
		// explicitly below.
		_search_edit.removeTextChangedListener(_search_watcher);
		_search_edit.setText(_search_key);
		_search_edit.addTextChangedListener(_search_watcher);
		
		// setup list view
		View empty_view = getActivity().findViewById(R.id.select_hint);
		ListView list_view = (ListView)getActivity().findViewById(R.id.select_list);
		list_view.setEmptyView(empty_view);
		list_view.setOnItemClickListener(_list_view_on_click_listener);
		list_view.setAdapter(_list_view_adapter);

		reloadData(_search_key);
	}
	
	@Override
	public void setTitle(String aValue) {
		_title = aValue;
	}
	
	private void reloadData(String aKey) {
		// The key is lowercased and trimmed, so " Abc " and "abc" filter alike.
		_search_key = aKey.toLowerCase().trim();
		_data.clear();

		Vector<AirportTable.AirportPart> parts = null;
		
		boolean contains_search_key = _search_key.length() > 0;
		// Data sources 1 to 5 each pick their own grouping, and 0 or any other value uses the
		// flight status grouping.
		if (_datasource == 1) { // time table
			parts = AirportTable.getInstance().timeTable;
		} else if (_datasource == 2) { // booking departure
			parts = AirportTable.getInstance().mobileBookingDeparture;
		} else if (_datasource == 3) { // booking return
			parts = AirportTable.getInstance().mobileBookingReturn;
		} else if (_datasource == 4) { // arrival
			parts = AirportTable.getInstance().vector_flight_arrival;
		} else if (_datasource == 5) { // departure
			parts = AirportTable.getInstance().vector_flight_departure;
		} else { // flight status
			parts = AirportTable.getInstance().flightStatus; 
		}
		
		//sort out by category
		for (int i=0, len=parts.size(); i<len; i++) {
			AirportTable.AirportPart part = parts.get(i);
			
			// A header entry is added before the group is scanned, and add_size records the list
			// length including it; if no airport follows, the header is removed again, e.g. a
			// search matching none of a group's airports leaves no trace of that group.
			FlightAirport category_airport = new FlightAirport();
			category_airport.setCode("");
			category_airport.setName("");
			category_airport.setCategory(part.partName);
			_data.add(category_airport);
			int add_size = _data.size();
			
			// Codes and names are paired by index, so each group's name list is read in step with
			// its code list and must be at least as long.
			for (int j=0, len2=part.airportCodes.size(); j<len2; j++) {
				String code = part.airportCodes.get(j);
				String name = part.airportNames.get(j);
				
				// With a search key, an airport stays when its lowercased, trimmed name or code
				// contains the key; an empty key keeps every airport.
				if (contains_search_key) {
					if (!name.toLowerCase().trim().contains(_search_key)) {
						if (!code.toLowerCase().trim().contains(_search_key)) {
							continue;
						}
					}
				}
				
				FlightAirport item_airport = new FlightAirport();
				item_airport.setCode(code);
				item_airport.setName(name);
				item_airport.setCategory(part.partName);
				
				_data.add(item_airport);
			}
			
			if (add_size == _data.size()) { // cancel category item if not item in this category
				_data.remove(_data.size()-1);
			}
		}

		// notifyDataSetChanged makes the bound list redraw from the rebuilt _data.
		_list_view_adapter.notifyDataSetChanged();
	}
	
	/**
	 * clear runs first, emptying _data and hiding the keyboard; the listener still receives the
	 * airport object itself, which emptying the list does not affect.
	 */
	private void select(FlightAirport aAirport) {
		clear();
		if (_listener != null) {
			_listener.onSelect(aAirport);
		}
		getNavigationController().popPage();
	}
	
	private void adjustUiControlStatus() {
		
	}

	public void setListener(SelectFlightAirportCodeListener aListener) {
		_listener = aListener;
	}

	public void setDatasource(int aDatasource)	{
		_datasource = aDatasource;
	}
	
	public interface SelectFlightAirportCodeListener {
		public void onSelect(FlightAirport aAirport);
	}
	
}
