/*
 * Shows the results of a timetable search for one date and one departure/arrival station pair as a
 * list, and lets the user add that search to a saved travel list. The adapter builds a header row
 * at position 0 and an "add" row at position 1, then one row per result node, with one or two
 * flight legs in each. State comes from setData() or, on recreation, from the saved bundle.
 * Confirming the add row calls doSubscribe(), which writes to TimeTable and refreshes the list.
 * Tapping a result row pushes a TimeTableDetailPage with the same search values.
 */
package com.zalteno.miletra.apps;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miletra.cimobile.database.RuntimeDatabase;
import com.miletra.cimobile.utils.DebugLogger;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppNavigationPage;
import com.zalteno.database.TimeTable;
import com.zalteno.eform.base.EmsNode;

import java.util.ArrayList;

public class TimeTableSearchResultPage extends AppNavigationPage {

	public static final String TAG = "TimeTableSearchResultPage";

	String	_flight_date;
	String	_dep;
	String	_arr;
	ArrayList<EmsNode>	_list_data = null;
	boolean	_is_return;

	/**
	 * Must be called before the page is shown, because onCreate only refills these fields when a
	 * saved bundle exists; the result list is kept as the same reference that was passed in.
	 */
	public void setData(String aFlightDate, String aDep, String aArr, ArrayList<EmsNode> aServiceResult, boolean isReturn) {
		_flight_date = aFlightDate;
		_dep = aDep;
		_arr = aArr;
		_list_data = aServiceResult;
		_is_return = isReturn;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A non-null bundle means the page is being recreated, so the values written by
		// onSaveInstanceState under the same keys replace anything from setData().
		if (savedInstanceState != null) {
			_flight_date = savedInstanceState.getString("flight_date");
			_dep = savedInstanceState.getString("dep");
			_arr = savedInstanceState.getString("arr");
			_list_data = (ArrayList<EmsNode>) savedInstanceState.get("service_result");
			_is_return = savedInstanceState.getBoolean("is_return");
		}
		setTitle(R.string.page_time_table_area_list_title);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("flight_date", _flight_date);
		outState.putString("dep", _dep);
		outState.putString("arr", _arr);
		// The result list goes in as a Serializable under "service_result", the key that onCreate
		// casts back to ArrayList<EmsNode>.
		outState.putSerializable("service_result", _list_data);
		outState.putBoolean("is_return", _is_return);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.time_table_search_result, container, false);
		ListView list_view = (ListView) view.findViewById(R.id.list_view);

		list_view.setAdapter(_list_adapter);
		list_view.setOnItemClickListener(_list_onclick_listener);
		return view;
	}

	/**
	 * Rows 0 and 1 are fixed, so result index = list position - 2 throughout the adapter.
	 */
	BaseAdapter _list_adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			// A null list still gives the two fixed rows; three results give five rows.
			return _list_data == null ? 2 : _list_data.size() + 2;
		}

		@Override
		public EmsNode getItem(int position) {
			// Fixed rows have no data item; position 4 maps to result index 2.
			return position > 1 ? _list_data.get(position - 2) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {

			// Type 0 is the header, 1 the add row, 2 a result with one leg and 3 a result with
			// exactly two children; a result with 1 or 3 children gets type 2 and shows only child
			// 0.
			int result = 1;
			if (position == 0) {
				result = 0;
			} else if (position == 1) {
				result = 1;
			} else {
				EmsNode item = _list_data.get(position - 2);
				result = item.getChildSize() == 2 ? 3 : 2;
			}
			return result;
		}

		@Override
		public int getViewTypeCount() {
			// Must cover every value getItemViewType returns (0 to 3) so the ListView recycles
			// each row only into a view of the same type.
			return 4;
		}

		@Override
		public boolean isEnabled(int position) {
			// Only the header row is disabled, so it never reaches the item click listener.
			return position > 0 ? true : false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			int type = getItemViewType(position);
			if (type == 0) {
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.time_table_info_view, parent, false);
				}

				TextView year_label = (TextView) convertView.findViewById(R.id.year_label);
				TextView month_day_label = (TextView) convertView.findViewById(R.id.month_day_label);
				TextView departure_label = (TextView) convertView.findViewById(R.id.departure_label);
				TextView arrival_label = (TextView) convertView.findViewById(R.id.arrival_label);

				String year = "";
				String month_day = "";
				// A 10-character value such as "yyyy-MM-dd" gives the year from characters 0-3 and
				// the month/day from character 5 onward; any other length leaves both labels
				// empty.
				if (_flight_date != null && _flight_date.length() == 10) {
					year = _flight_date.substring(0, 4);
					month_day = _flight_date.substring(5);
				}

				year_label.setText(year);
				month_day_label.setText(month_day);

				// Each station label reads "name code", with the name looked up from the station
				// table by its code.
				String departure = String.format("%s %s", RuntimeDatabase.getInstance(getActivity()).getTimetableStnTable().getStnName(_dep), _dep);
				String arrival = String.format("%s %s", RuntimeDatabase.getInstance(getActivity()).getTimetableStnTable().getStnName(_arr), _arr);
				departure_label.setText(departure);
				arrival_label.setText(arrival);

			} else if (type == 1) {
				// This row ignores convertView and queries the subscription on every bind, so
				// after doSubscribe refreshes the adapter it becomes an empty GONE view.
				TimeTable table = new TimeTable(getActivity());
				boolean is_subscribed = table.isSubScribed(getActivity(),_flight_date, _dep, _arr);
				table.close();
				if (is_subscribed) {
					convertView = new View(getActivity());
					convertView.setVisibility(View.GONE);
				} else {

					LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.add_my_travel_item_view, parent, false);
					convertView.setVisibility(View.VISIBLE);
					// Swaps the icon and background while the finger is down or moving and
					// restores them on any other action; returning false lets the click listener
					// still fire.
					convertView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							View flight_travel_management_button_l = v.findViewById(R.id.flight_travel_management_button_l);
							switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN:
								case MotionEvent.ACTION_MOVE:
									((ImageView)v.findViewById(R.id.flight_travel_management_img)).setImageResource(R.drawable.joinmy_icon_put);
									flight_travel_management_button_l.setBackgroundResource(R.drawable.joinmy_2);
									break;
								default:
									((ImageView)v.findViewById(R.id.flight_travel_management_img)).setImageResource(R.drawable.joinmy_icon);
									flight_travel_management_button_l.setBackgroundResource(R.drawable.joinmy);
									break;
							}
							return false;
						}
					});

					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Callback.onClick_ENTER(v);
							// Only the confirm button runs doSubscribe(); cancel passes a null
							// action and does nothing.
							getDialogManager().alertConfirmMessage(null, getString(R.string.add_this_time_table_search_result_to_my_flight)
									, getString(R.string.add_myflight_flight_status_dialog_yes)
									, new Runnable() {
								@Override
								public void run() {
									doSubscribe();
								}
							}
									, getString(R.string.command_cancel)
									, null
							);
							Callback.onClick_EXIT(v);
						}
					});
				}


			} else if (type == 2) {
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.time_table_item_one_element, parent, false);
				}

				TextView aircraft_label = (TextView) convertView.findViewById(R.id.aircraft_label);
				TextView flight_number_label = (TextView) convertView.findViewById(R.id.flight_number_label);
				View departure_view = convertView.findViewById(R.id.departure_view);
				View arrival_view = convertView.findViewById(R.id.arrival_view);

				EmsNode item_data = getItem(position);
				// Child 0 of a result node carries the first leg's fields, read by setInfoView.
				EmsNode info_data = item_data.getChild(0);
				setInfoView(info_data, aircraft_label, flight_number_label, departure_view, arrival_view);

			} else if (type == 3) {
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.time_table_item_two_element, parent, false);
				}

				TextView aircraft_label = (TextView) convertView.findViewById(R.id.aircraft_label_1);
				TextView flight_number_label = (TextView) convertView.findViewById(R.id.flight_number_label_1);
				View departure_view = convertView.findViewById(R.id.departure_view_1);
				View arrival_view = convertView.findViewById(R.id.arrival_view_1);

				EmsNode item_data = getItem(position);
				EmsNode info_data = item_data.getChild(0);
				setInfoView(info_data, aircraft_label, flight_number_label, departure_view, arrival_view);


				aircraft_label = (TextView) convertView.findViewById(R.id.aircraft_label_2);
				flight_number_label = (TextView) convertView.findViewById(R.id.flight_number_label_2);
				departure_view = convertView.findViewById(R.id.departure_view_2);
				arrival_view = convertView.findViewById(R.id.arrival_view_2);

				item_data = getItem(position);
				// The second leg in a two-child result comes from child 1 and fills the "_2"
				// views.
				info_data = item_data.getChild(1);
				setInfoView(info_data, aircraft_label, flight_number_label, departure_view, arrival_view);
			}

			return convertView;
		}
	};

    /**
     * Both leg views are expected to hold title, time and date labels with the same ids; a missing
     * field in the node shows as an empty string.
     */
    void setInfoView(EmsNode aInfoData, TextView aAircraftLabel, TextView aFlight_NumberLabel, View aDepartureView, View aArrivalView) {
        TextView dep_stn_name_label = (TextView) aDepartureView.findViewById(R.id.title_label);
        TextView dep_time_label = (TextView) aDepartureView.findViewById(R.id.time_label);
        TextView dep_date_label = (TextView) aDepartureView.findViewById(R.id.date_label);
        TextView arr_stn_name_label = (TextView) aArrivalView.findViewById(R.id.title_label);
        TextView arr_time_label = (TextView) aArrivalView.findViewById(R.id.time_label);
        TextView arr_date_label = (TextView) aArrivalView.findViewById(R.id.date_label);


		String flight_no =  aInfoData.getChildValue("Flight_No", "");
		String dep_code = aInfoData.getChildValue("Departure_APCode", "");
		String arr_code = aInfoData.getChildValue("Arrival_APCode", "");
		String dep_time = aInfoData.getChildValue("Departure_Time", "");
		String dep_date = aInfoData.getChildValue("Departure_Date", "");
		String arr_time = aInfoData.getChildValue("Arrival_Time", "");
		String arr_date = aInfoData.getChildValue("Arrival_Date", "");

		String aircraft = "";
		String flight_number = "";
		// The first two characters go to the first label and the rest to the second, so "AB123"
		// gives "AB" and "123"; values of two characters or fewer leave both labels empty.
		if (flight_no.length() > 2) {
			aircraft = flight_no.substring(0, 2);
			flight_number = flight_no.substring(2);
		}

		aAircraftLabel.setText(aircraft);
		aFlight_NumberLabel.setText(flight_number);
		dep_stn_name_label.setText(dep_code);
		dep_time_label.setText(dep_time);
		dep_date_label.setText(dep_date);
		arr_stn_name_label.setText(arr_code);
		arr_time_label.setText(arr_time);
		arr_date_label.setText(arr_date);

    }

	/**
	 * Inserts the current search into TimeTable, resolving both station names. The table is closed
	 * in the finally block even when the insert throws. On success the adapter refresh re-runs the
	 * subscription check, which hides the add row. Any Throwable is logged and reported with the
	 * same failure message as a false result.
	 */
	private void doSubscribe() {
		try {
			TimeTable table = new TimeTable(getActivity());
			boolean result;
			try {
				result = table.insert(_flight_date, _dep, RuntimeDatabase.getInstance(getActivity()).getTimetableStnTable().getStnName(_dep), _arr, RuntimeDatabase.getInstance(getActivity()).getTimetableStnTable().getStnName(_arr));
			} finally {
				table.close();
			}

			if (result) {
				_list_adapter.notifyDataSetChanged();
				getDialogManager().alertConfirmMessage(getString(R.string.add_myflight_subscribe_sussed));
			} else {
				getDialogManager().alertConfirmMessage(getString(R.string.add_myflight_subscribe_failed));
			}
		} catch (Throwable aThrowable) {
			DebugLogger.println(TAG, aThrowable);
			getDialogManager().alertConfirmMessage(getString(R.string.add_myflight_subscribe_failed));
		}
	}

	AdapterView.OnItemClickListener _list_onclick_listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Callback.onItemClick_ENTER(view, position);
			// Position 1 is skipped because the add row handles its own clicks, and position 0 is
			// disabled, so only result rows reach this branch.
			if (position != 1) {
				EmsNode item_data = (EmsNode) _list_adapter.getItem(position);
				TimeTableDetailPage page = new TimeTableDetailPage();
				page.setData(_flight_date, _dep, _arr, item_data, _is_return);
				// The detail page receives the same date, stations and return flag along with the
				// tapped result node.
				getNavigationController().pushPage(page);
			}
			Callback.onItemClick_EXIT(view, position);
		}
	};
}
