/*
 * Shows the flights found for one route and date, and lets the user pick a return date and search
 * the reverse route. setData must be called before the page is displayed, since the adapter reads
 * the route, the date and the result node from fields. The list has a header row, one row per
 * child of _data, a return-date row and a search-button row. Tapping the date row opens a date
 * picker that updates the selected date, and tapping the button calls searchReturn. searchReturn
 * queries TimeTableService in the background and pushes a TimeTableSearchResultPage. All fields
 * are saved to the instance-state bundle and restored from it.
 */
package com.zalteno.miletra.apps;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.miletra.cimobile.database.RuntimeDatabase;
import com.miletra.cimobile.service.TimeTableService;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppLanguage;
import com.zalteno.app.AppNavigationPage;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.util.CalendarUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

public class TimeTableDetailPage extends AppNavigationPage {

	/**
	 * Expected as "yyyy/MM/dd"; the header only splits it when it is exactly 10 characters long.
	 */
	String _flight_date;
	String _dep;
	String _arr;
	/**
	 * Each child becomes one flight row; with null there are no flight rows, only the three fixed
	 * rows.
	 */
	EmsNode _data = null;

	/**
	 * The chosen return date, with the month 1-based (1 to 12) unlike Calendar; -1 means not yet
	 * set.
	 */
	int _selected_year = -1;
	int _selected_month = -1;
	int _selected_day = -1;

	/**
	 * When true, the return-date row and the search button are hidden, so the page offers no
	 * further return search.
	 */
	boolean _is_return = false;

	public void setData(String aFlightDate, String aDep, String aArr,
			EmsNode aData, boolean aIsReturn) {

		_flight_date = aFlightDate;
		_dep = aDep;
		_arr = aArr;
		_data = aData;
		_is_return = aIsReturn;

		SimpleDateFormat date_format = new SimpleDateFormat("yyyy/MM/dd");
		// Parsing and reading the fields in the same GMT+8 zone keeps the day fields consistent
		// with the date string.
		date_format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		Calendar calendar = CalendarUtils.getCalendar();
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		try {
			Date date = date_format.parse(_flight_date);
			calendar.setTime(date);
		} catch (ParseException e) {

			// On a parse failure the calendar keeps the value CalendarUtils.getCalendar gave it,
			// and the default return date is counted from that value instead.
			e.printStackTrace();

		}
		// Default return date is one week after the flight date
		calendar.add(Calendar.DATE, 7);

		_selected_year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, hence +1; a flight date late in December rolls over to
		// January of the next year, stored as month 1.
		_selected_month = calendar.get(Calendar.MONTH) + 1;
		_selected_day = calendar.get(Calendar.DAY_OF_MONTH);

	}

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer,
			Bundle aSavedInstanceState) {

		View view = aInflater.inflate(R.layout.time_table_detail, aContainer,
				false);

		ListView list_view = (ListView) view.findViewById(R.id.list_view);
		// The adapter and listener are field initializers, so they already exist here; they read
		// _data and the date fields lazily when rows are drawn.
		list_view.setAdapter(_list_adapter);
		list_view.setOnItemClickListener(_list_onclick_listener);

		return view;
	}

	@Override
	public void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);

		// On recreation setData is not called again, so every field comes back from the bundle;
		// missing date keys fall back to -1.
		if (aSavedInstanceState != null) {
			_flight_date = aSavedInstanceState.getString("flight_date");
			_dep = aSavedInstanceState.getString("dep");
			_arr = aSavedInstanceState.getString("arr");
			// "data" is written with putSerializable, so EmsNode is Serializable. The selected
			// return date is restored as well.
			_data = (EmsNode) aSavedInstanceState.get("data");
			_is_return = aSavedInstanceState.getBoolean("is_return");
			_selected_year = aSavedInstanceState.getInt("selected_year", -1);
			_selected_month = aSavedInstanceState.getInt("selected_month", -1);
			_selected_day = aSavedInstanceState.getInt("selected_day", -1);
		}

		setTitle(R.string.page_time_table_area_list_title);
	}

	@Override
	public void onSaveInstanceState(Bundle aOutState) {

		// The keys must match those read in onCreate.
		aOutState.putString("flight_date", _flight_date);
		aOutState.putString("dep", _dep);
		aOutState.putString("arr", _arr);
		aOutState.putSerializable("data", _data);
		aOutState.putBoolean("is_return", _is_return);
		aOutState.putInt("selected_year", _selected_year);
		aOutState.putInt("selected_month", _selected_month);
		aOutState.putInt("selected_day", _selected_day);
	}

	/**
	 * Index 0 is left empty so that a weekday digit 1 to 7 maps directly to Mon. to Sun.
	 */
	String[] _day_of_week = new String[] { "", "Mon.", "Tue.", "Wed.", "Thu.",
			"Fri.", "Sat.", "Sun." };

	AdapterView.OnItemClickListener _list_onclick_listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> aParent, View aView,
				int aPosition, long aId) {
			Callback.onItemClick_ENTER(aView, aPosition);
			int view_type = _list_adapter.getItemViewType(aPosition);
			// Type 2 is the return-date row and type 3 the search button; header and flight rows
			// are disabled and do not react.
			if (view_type == 2) {
				DatePickerDialog dialog = new DatePickerDialog(getActivity(),
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {

								_selected_year = year;
								// DatePicker months are 0-based, so they are shifted to the
								// 1-based form the labels and searchReturn use.
								_selected_month = monthOfYear + 1;
								_selected_day = dayOfMonth;

								_list_adapter.notifyDataSetChanged();
							}
						}, _selected_year, _selected_month - 1, _selected_day);

				SimpleDateFormat date_format = new SimpleDateFormat(
						"yyyy/MM/dd");
				Calendar calendar = CalendarUtils.getCalendar();
				try {
					Date date = date_format.parse(_flight_date);
					calendar.setTime(date);

				} catch (ParseException e) {
					e.printStackTrace();
				}

				// The allowed range runs from one day before the flight date to one year after
				// that day; for flight date D it is D-1 to D-1 plus one year.
				calendar.add(Calendar.DAY_OF_YEAR, -1);
				dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());

				calendar.add(Calendar.YEAR, 1);
				dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());

				dialog.show();
			} else if (view_type == 3) {
				searchReturn();
			}
			Callback.onItemClick_EXIT(aView, aPosition);
		}
	};

	/**
	 * Positions are 0 for the header, 1 to n for flights, n+1 for the return-date row and n+2 for
	 * the button; with 3 flights the count is 6, the date row is at 4 and the button at 5.
	 */
	BaseAdapter _list_adapter = new BaseAdapter() {

		@Override
		public View getView(int aPosition, View aConvertView,
				final ViewGroup aParent) {

			int view_type = getItemViewType(aPosition);

			if (view_type == 0) {
				if (aConvertView == null) {
					LayoutInflater inflater = (LayoutInflater) getActivity()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					aConvertView = inflater.inflate(
							R.layout.time_table_info_view, aParent, false);
				}

				TextView year_label = (TextView) aConvertView
						.findViewById(R.id.year_label);
				TextView month_day_label = (TextView) aConvertView
						.findViewById(R.id.month_day_label);
				TextView departure_label = (TextView) aConvertView
						.findViewById(R.id.departure_label);
				TextView arrival_label = (TextView) aConvertView
						.findViewById(R.id.arrival_label);

				String year = "";
				String month_day = "";

				// Characters 0-3 give the year, and the substring from index 5 gives "MM/dd".
				if (_flight_date != null && _flight_date.length() == 10) {
					year = _flight_date.substring(0, 4);
					month_day = _flight_date.substring(5);
				}

				year_label.setText(year);
				month_day_label.setText(month_day);

				// Each label shows the station name from the runtime station table, followed by
				// the station code.
				String departure = String.format("%s %s",
						RuntimeDatabase.getInstance(getActivity())
								.getTimetableStnTable().getStnName(_dep), _dep);

				String arrival = String.format("%s %s",
						RuntimeDatabase.getInstance(getActivity())
								.getTimetableStnTable().getStnName(_arr), _arr);

				departure_label.setText(departure);
				arrival_label.setText(arrival);
			} else if (view_type == 2) {
				if (aConvertView == null) {
					LayoutInflater inflater = (LayoutInflater) getActivity()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					aConvertView = inflater
							.inflate(R.layout.time_table_detail_date_item_view,
									aParent, false);
				}

				TextView return_year_label = (TextView) aConvertView
						.findViewById(R.id.return_year_label);
				TextView return_month_label = (TextView) aConvertView
						.findViewById(R.id.return_month_label);
				TextView return_day_label = (TextView) aConvertView
						.findViewById(R.id.return_day_label);

				return_year_label.setText(String.format("%04d", _selected_year));
				return_month_label
						.setText(String.format("%02d", _selected_month));
				return_day_label.setText(String.format("%02d", _selected_day));

				// A GONE row still holds its list position, so the position layout stays the same
				// for return pages.
				if (_is_return) {
					aConvertView.setVisibility(View.GONE);
				} else {
					aConvertView.setVisibility(View.VISIBLE);
				}

			} else if (view_type == 3) {
				if (aConvertView == null) {
					LayoutInflater inflater = (LayoutInflater) getActivity()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					aConvertView = inflater.inflate(
							R.layout.time_table_detail_button_item_view,
							aParent, false);
				}

				if (_is_return) {
					aConvertView.setVisibility(View.GONE);
				} else {
					aConvertView.setVisibility(View.VISIBLE);
				}
			} else {
				// Flight rows (type 1); getItem gives a non-null child here because these
				// positions lie between 1 and the child count.
				if (aConvertView == null) {
					LayoutInflater inflater = (LayoutInflater) getActivity()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					aConvertView = inflater.inflate(
							R.layout.time_table_detail_item_view, aParent,
							false);
				}
				TextView aircd_label = (TextView) aConvertView
						.findViewById(R.id.aircraft_label);
				TextView flight_number_label = (TextView) aConvertView
						.findViewById(R.id.flight_number_label);
				TextView aircraft_label = (TextView) aConvertView
						.findViewById(R.id.status_label);

				View departure_view = aConvertView
						.findViewById(R.id.departure_view);
				View arrival_view = aConvertView
						.findViewById(R.id.arrival_view);

				TextView departure_terminal_label = (TextView) aConvertView
						.findViewById(R.id.departure_terminal_label);
				TextView arrival_terminal_label = (TextView) aConvertView
						.findViewById(R.id.arrival_terminal_label);

				EmsNode info_data = getItem(aPosition);

				setInfoView(info_data, aircd_label, flight_number_label,
						aircraft_label, departure_view, arrival_view,
						departure_terminal_label, arrival_terminal_label);

				String fly_date = info_data.getChildValue("Fly_Date", "");
				String operate_by = info_data
						.getChildValue("Operated_By", "");
				String fly_time = info_data.getChildValue("Fly_Time", "");
				String stopover = info_data.getChildValue("Stop_Over", "");

				TextView fly_date_label = (TextView) aConvertView
						.findViewById(R.id.detail_data_tyu);
				// Fly_Date holds weekday digits, which getWeekString turns into day abbreviations;
				// an empty value hides the label.
				if (fly_date.length() == 0) {
					fly_date_label.setVisibility(View.GONE);
				} else {
					fly_date_label.setVisibility(View.VISIBLE);
					fly_date_label.setText(getWeekString(fly_date));
				}

				TextView operate_by_label = (TextView) aConvertView
						.findViewById(R.id.detail_info_tyu);
				if (!operate_by.trim().equals("")) {
					operate_by_label.setVisibility(View.VISIBLE);
					operate_by_label.setText(operate_by);
				} else {
					operate_by_label.setVisibility(View.GONE);
				}

				TextView fly_time_label = (TextView) aConvertView
						.findViewById(R.id.timetable_flyTime);
				// The resource string is a format template into which the flight time is inserted.
				fly_time_label
						.setText(String
								.format(getString(R.string.flight_time_schedule_details_list_direct_fly_time),
										fly_time));

				TextView stop_over_label = (TextView) aConvertView
						.findViewById(R.id.flyStopOver_tyu);
				if (!stopover.trim().equals("")) {
					stop_over_label.setVisibility(View.VISIBLE);
					stop_over_label.setText(getString(R.string.stop_over) + ": "
							+ stopover);
				} else {
					stop_over_label.setVisibility(View.GONE);
				}

			}

			return aConvertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public EmsNode getItem(int aPosition) {

			// Position p maps to child p-1; position 0 and every position past the children (the
			// date and button rows) return null.
			if (aPosition > 0) {
				int index = aPosition - 1;
				if (index < _data.getChildSize()) {
					return _data.getChild(index);
				}
			}
			return null;

		}

		// With _data null the count is 3: the header at 0, the date row at 1 and the button at 2.
		@Override
		public int getCount() {
			// Header, flight rows, return date row and search button
			return _data == null ? 3 : _data.getChildSize() + 3;
		}

		@Override
		public int getItemViewType(int aPosition) {

			// The last two positions are always the date row and the button, whatever the child
			// count.
			int count = getCount();

			if (aPosition == 0) {
				return 0;
			} else if (aPosition == count - 1) {
				return 3;
			} else if (aPosition == count - 2) {
				return 2;
			} else {
				return 1;
			}
		}

		@Override
		public int getViewTypeCount() {

			return 4;
		}

		@Override
		public boolean isEnabled(int aPosition) {

			int type = getItemViewType(aPosition);

			// Only the return-date row and the search button accept taps.
			return type == 3 || type == 2;
		}
	};

	/**
	 * Fills the flight fields into the given labels. The departure and arrival views use the same
	 * child ids (title, time, date), so each label is looked up within its own view.
	 */
	void setInfoView(EmsNode aInfoData, TextView aAircdLabel,
			TextView aFlightNumberLabel, TextView aAircraftLabel,
			View aDepartureView, View aArrivalView,
			TextView aDepTerminalLabel, TextView aArrTerminalLabel) {

		TextView dep_stn_name_label = (TextView) aDepartureView
				.findViewById(R.id.title_label);
		TextView dep_time_label = (TextView) aDepartureView
				.findViewById(R.id.time_label);
		TextView dep_date_label = (TextView) aDepartureView
				.findViewById(R.id.date_label);

		TextView arr_stn_name_label = (TextView) aArrivalView
				.findViewById(R.id.title_label);
		TextView arr_time_label = (TextView) aArrivalView
				.findViewById(R.id.time_label);
		TextView arr_date_label = (TextView) aArrivalView
				.findViewById(R.id.date_label);

		String flight_no = aInfoData.getChildValue("Flight_No", "");
		String dep_code = aInfoData.getChildValue("Departure_APCode", "");
		String arr_code = aInfoData.getChildValue("Arrival_APCode", "");
		String dep_time = aInfoData.getChildValue("Departure_Time", "");
		String dep_date = aInfoData.getChildValue("Departure_Date", "");
		String arr_time = aInfoData.getChildValue("Arrival_Time", "");
		String arr_date = aInfoData.getChildValue("Arrival_Date", "");

		String dep_terminal = aInfoData.getChildValue("Departure_Terminal", "");
		String arr_terminal = aInfoData.getChildValue("Arrival_Terminal", "");

		String aircraft = aInfoData.getChildValue("Aircraft", "");

		String aircd = "";
		String flight_number = "";
		// The first two characters go to aAircdLabel and the rest to aFlightNumberLabel, so
		// "AB123" gives "AB" and "123"; a value of two characters or fewer leaves both empty.
		if (flight_no.length() > 2) {
			aircd = flight_no.substring(0, 2);
			flight_number = flight_no.substring(2);
		}
		aAircdLabel.setText(aircd);
		aFlightNumberLabel.setText(flight_number);
		dep_stn_name_label.setText(dep_code);
		dep_time_label.setText(dep_time);
		dep_date_label.setText(dep_date);
		arr_stn_name_label.setText(arr_code);
		arr_time_label.setText(arr_time);
		arr_date_label.setText(arr_date);
		// Shows the aircraft on a second line under its caption, or hides the label when there is
		// no aircraft.
		if (aircraft.length() > 0) {
			aAircraftLabel.setText(getString(R.string.aircraft) + "\n"
					+ aircraft);
			aAircraftLabel.setVisibility(View.VISIBLE);
		} else {
			aAircraftLabel.setVisibility(View.GONE);
		}

		aDepTerminalLabel
				.setText(String
						.format(getString(R.string.flight_time_schedule_details_list_direct_terminal),
								dep_terminal));
		aArrTerminalLabel
				.setText(String
						.format(getString(R.string.flight_time_schedule_details_list_direct_terminal),
								arr_terminal));

	}

	// Each digit in aValue is a weekday (1 = Monday), "_" marks a day without flight
	private String getWeekString(String aValue) {

		// For "1_3" the loop skips "_" and returns "Mon.Wed."; a non-digit character only logs its
		// exception and is skipped.
		StringBuilder string = new StringBuilder();
		String week;
		int length = aValue.length();
		for (int i = 0; i < length; i++) {
			week = aValue.substring(i, i + 1);
			if (!week.equals("_")) {
				try {
					int day = Integer.parseInt(week);
					string.append(getWeekString(day));
				} catch (NumberFormatException aException) {
					aException.printStackTrace();
				}
			}
		}
		return string.toString();
	}

	private String getWeekString(int aIndex) {
		// Digit 0 maps to the empty first entry, and 8 or 9 are out of range and also give "".
		if (aIndex >= _day_of_week.length) {
			System.out.println(String.format(
					"getWeekString: out of range index(%d)", aIndex));
			return "";
		}
		return _day_of_week[aIndex];
	}

	void searchReturn() {

		final TimeTableService service = new TimeTableService();

		// The outbound arrival and departure are swapped to search the reverse route.
		final String dep = _arr;
		final String arr = _dep;
		// The selected date is zero-padded, so month 1 and day 4 become "01" and "04".
		final String flght_date = String.format("%04d/%02d/%02d",
				_selected_year, _selected_month, _selected_day);

		AsyncTask<String, String, Map<String, Object>> task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected Map<String, Object> doInBackground(String... unused) {
				String laguage_code = AppLanguage
						.getLanguageCodeType1(getActivity());
				Map<String, Object> result = service.getTimeTableInfo(
						getActivity(), laguage_code, flght_date, dep, arr);
				return result;
			}

			@Override
			protected void onPostExecute(Map<String, Object> aResultObj) {
				super.onPostExecute(aResultObj);

				// Cancelling from the progress dialog marks the service as canceled, and the
				// result is then dropped without touching the dialog here; a null map hides the
				// dialog and shows nothing else.
				if (!service.isCanceled()) {
					getDialogManager().hideProgressDialog();
					if (aResultObj != null) {
						// The map carries a Boolean under "result", a list of EmsNode under
						// "service_result" on success, and a message under "error_message" on
						// failure.
						boolean result = (Boolean) aResultObj.get("result");
						if (result) {
							@SuppressWarnings("unchecked")
							ArrayList<EmsNode> service_result = (ArrayList<EmsNode>) aResultObj
									.get("service_result");

							TimeTableSearchResultPage page = new TimeTableSearchResultPage();
							page.setData(flght_date, dep, arr, service_result,
									true);
							getNavigationController().pushPage(page);

						} else {
							String error_message = (String) aResultObj
									.get("error_message");

							getDialogManager().alertErrorMessage(error_message);
						}
					}
				}
			}
		};

		// The dialog is shown before the task starts, and its cancel action calls service.cancel.
		getDialogManager().showProgressDialog(
				getString(R.string.alert_message_loging), true, new Runnable() {

					@Override
					public void run() {
						service.cancel();
					}
				});

		// doInBackground ignores its argument; only the final fields captured above are used.
		task.execute("");
	}
}
