/*
 * Lets the user pick flight-status search criteria and then runs the search: either a departure
 * and arrival station pair, or an airline code plus flight number, together with one of ten dates
 * and whether that date means departure or arrival. Apart from the flight-number text, which is
 * read from its field, all selection state lives in the underscore fields. Each click listener
 * changes a field and calls reloadData, which redraws the whole form from those fields. Station
 * pickers run as activities for a result, and their choice comes back through onActivityResult.
 * The title-bar search item checks canSearch, then search runs the query on an AsyncTask and
 * pushes a detail page for a single match or a list page otherwise.
 */
package com.zalteno.miletra.apps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miletra.cimobile.database.RuntimeDatabase;
import com.miletra.cimobile.service.FlightStatusService;
import com.miletra.cimobile.service.eMenuService;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppBarButtonItem;
import com.zalteno.app.AppNavigationPage;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.util.CalendarUtils;
import com.zalteno.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

public class FlightStatusSelectPage extends AppNavigationPage {

	/**
	 * Request codes passed to startActivityForResult so that onActivityResult can tell the
	 * departure picker's answer from the arrival picker's.
	 */
	public static final int REQUEST_DEP = 10;
	public static final int REQUEST_ARR = 20;
	
	public static final String SEARCH_FUNCITON_STATION = "SECTOR";
	public static final String SEARCH_FUNCITON_FLTNO = "FLTNO";
	public static final String SEARCH_FUNCITON_AIRPORT = "AIRPORT";
	
	public static final String DATE_OPTION_DEP = "1";
	public static final String DATE_OPTION_ARR = "2";
	
	public static final String AIRCRAFT_CI = "CI";
	public static final String AIRCRAFT_AE = "AE";
	
	/**
	 * Selects which form is shown, station pair or flight number. canSearch and search treat any
	 * value other than SEARCH_FUNCITON_STATION as flight-number mode.
	 */
	String _search_function = SEARCH_FUNCITON_STATION;
	String _selected_dep = null;
	String _selected_arr = null;
	/**
	 * Airline code sent with a flight-number search; station mode sends an empty string instead.
	 */
	String _aircd = AIRCRAFT_CI;
	/**
	 * Selected date in yyyy/MM/dd form. reloadData splits it on "/" and expects three parts, and
	 * it highlights the day button whose list entry equals it exactly.
	 */
	String _flight_date = "";
	/**
	 * One value sent as both the date-by-departure-or-arrival and the
	 * station-by-departure-or-arrival arguments of the search.
	 */
	String _date_option = DATE_OPTION_DEP;
	String[] _flight_date_list = new String[10];//10 個日期選項
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores each selection field here; a restored flight date is applied further down,
		// after the default date has been set.
		if(savedInstanceState != null) {
			_selected_dep = savedInstanceState.getString("selected_dep");
			_selected_arr = savedInstanceState.getString("selected_arr");
			_aircd = savedInstanceState.getString("aircd");
			_date_option = savedInstanceState.getString("date_option");
			_search_function = savedInstanceState.getString("search_function");
			_flight_date_list = savedInstanceState.getStringArray("flight_date_list");
		}
		
        AppBarButtonItem right_item = new AppBarButtonItem();
        right_item.id = "search";
        right_item.textStringId = R.string.search;
        setTitlebarRightItem(right_item);		
        
        setTitle(R.string.page_filght_dynamics_tital);
        
		// Builds the ten date choices starting two days before the current calendar date. If today
		// is day D, the entries run from D-2 through D+7, so index 2 is today and becomes the
		// default. The loop always overwrites all ten entries, so a restored list is replaced by
		// one computed from the current date; only the saved flight_date key is reapplied below.
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
	    Calendar calendar = CalendarUtils.getCalendar();
	    calendar.add(Calendar.DAY_OF_YEAR, -2);//系統日期過前二天再算。
		for(int i=0; i<10; i++) {
			_flight_date_list[i] = df.format(calendar.getTime());
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}
		_flight_date = _flight_date_list[2];
		// The saved date replaces today only when it is present. If it no longer appears in the
		// rebuilt list, reloadData highlights no day button and leaves both seek bars as they
		// were.
		if(savedInstanceState != null && savedInstanceState.getString("flight_date") != null) {
			_flight_date = savedInstanceState.getString("flight_date");
		}
	}
	
	/**
	 * Saves each selection field under the keys that onCreate reads back after the page is
	 * recreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("selected_dep", _selected_dep);
		outState.putString("selected_arr", _selected_arr);
		outState.putString("flight_date", _flight_date);
		outState.putString("aircd", _aircd);
		outState.putString("date_option", _date_option);
		outState.putString("search_function", _search_function);
		outState.putStringArray("flight_date_list", _flight_date_list);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only wires listeners here. Display state is set by reloadData, which onResume calls once
		// the view exists.
		View view = inflater.inflate(R.layout.flight_status_selection, container, false);
		
		View departure_button = view.findViewById(R.id.select_departure_button);
		departure_button.setOnClickListener(_select_departure_listener);
		
		View arrival_button = view.findViewById(R.id.select_arrival_button);
		arrival_button.setOnClickListener(_select_arrival_listener);
		

		View switch_button = view.findViewById(R.id.switch_button);
		switch_button.setOnClickListener(_switch_onclick_listener);
		
		//10 個日期選項的點點點點 按鍵 
		Button[] day_buttons = {
				(Button) view.findViewById(R.id.flight_time_timeline_1_s),
				(Button) view.findViewById(R.id.flight_time_timeline_2_s),
				(Button) view.findViewById(R.id.flight_time_timeline_3_s),
				(Button) view.findViewById(R.id.flight_time_timeline_4_s),
				(Button) view.findViewById(R.id.flight_time_timeline_5_s),
				(Button) view.findViewById(R.id.flight_time_timeline_1_s_2),
				(Button) view.findViewById(R.id.flight_time_timeline_2_s_2),
				(Button) view.findViewById(R.id.flight_time_timeline_3_s_2),
				(Button) view.findViewById(R.id.flight_time_timeline_4_s_2),
				(Button) view.findViewById(R.id.flight_time_timeline_5_s_2)
		};
		// The tag stores each button's position, 0 to 9, which _day_button_listener uses as the
		// index into _flight_date_list, so this array order must match the list order.
		for(int x=0; x<day_buttons.length; x++) {
			day_buttons[x].setOnClickListener(_day_button_listener);
			day_buttons[x].setTag(x);
		}
		
		//搜尋方式按鍵
		Button search_by_dep_button = (Button) view.findViewById(R.id.search_by_dep_button);
		search_by_dep_button.setOnClickListener(_search_by_dep_listener);
		
		//搜尋方式按鍵
		Button search_by_arr_button = (Button) view.findViewById(R.id.search_by_arr_button);
		search_by_arr_button.setOnClickListener(_search_by_arr_listener);
		
		//航空公司選擇:CI/AE
		Button aircd_ci_button = (Button) view.findViewById(R.id.aircd_ci_button);
		aircd_ci_button.setOnClickListener(_aircd_ci_listener);
		Button aircd_ae_button = (Button) view.findViewById(R.id.aircd_ae_button);
		aircd_ae_button.setOnClickListener(_aircd_ae_listener);
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Redraws from the fields each time the page returns to the foreground. This also shows a
		// station chosen in a picker activity, since onActivityResult only updates the fields.
		reloadData();
	}
	
	/**
	 * Rebuilds every visible control from the selection fields, after first dropping stations the
	 * local station table no longer backs. It returns early when the view is gone, so listeners
	 * may call it at any time.
	 */
	void reloadData() {
		View view = getView();
		if(view == null) return;
		
		//如果沒有資料, 清空先前選試的起飛站
		if(RuntimeDatabase.getInstance(getActivity()).getFltStatusStnTable().getDepStnCount() == 0) {
			_selected_dep = null;
		}
		// An arrival only has meaning for the current departure. It is cleared when there is no
		// departure, or when the table lists no arrivals for that departure.
		if(_selected_dep != null) {
			if(RuntimeDatabase.getInstance(getActivity()).getFltStatusStnTable().getArrStnCount(_selected_dep) == 0) {
				_selected_arr = null;
			}
		} else {
			_selected_arr = null;
		}
		
		//起飛站/到達站兩個按鍵, 顯示 station name 和 station code
		Button departure_button = (Button) view.findViewById(R.id.select_departure_button);
		Button arrival_button = (Button) view.findViewById(R.id.select_arrival_button);
		{
			String dep_str = null;
			// A selected station shows as its name, a space, then its code; with nothing selected
			// the button shows the prompt string instead.
			if(_selected_dep != null && _selected_dep.length() > 0) {
				String stn_name = RuntimeDatabase.getInstance(getActivity()).getFltStatusStnTable().getDepStnName(_selected_dep);
				dep_str = String.format("%s %s", stn_name, _selected_dep);
			} else {
				dep_str = getString(R.string.select_flight_departure);
			}
			departure_button.setText(dep_str);
			
			String arr_str = null;
			if(_selected_arr != null && _selected_arr.length() > 0) {
				String stn_name = RuntimeDatabase.getInstance(getActivity()).getFltStatusStnTable().getArrStnName(_selected_dep, _selected_arr);
				arr_str = String.format("%s %s", stn_name, _selected_arr);
			} else {
				arr_str = getString(R.string.select_flight_aim);
			}
			arrival_button.setText(arr_str);
		}
		
		//顯示日期:年/月/日
		TextView selected_year_label = (TextView) view.findViewById(R.id.selected_year_label);
		TextView selected_month_label = (TextView) view.findViewById(R.id.selected_month_label);
		TextView selected_day_label = (TextView) view.findViewById(R.id.selected_day_label);
		// Relies on the yyyy/MM/dd pattern used in onCreate, which gives exactly three parts:
		// year, month and day.
		String[] flight_date_components = _flight_date.split("/");	//yyyy/MM/dd
		selected_year_label.setText(flight_date_components[0]);
		selected_month_label.setText(flight_date_components[1]);
		selected_day_label.setText(flight_date_components[2]);
		
		// 日期選試 Seekbar-1
		SeekBar seek_bar_1 = (SeekBar) view.findViewById(R.id.seek_bar_1);
		SeekBar seek_bar_2 = (SeekBar) view.findViewById(R.id.seek_bar_2);
		
		//10 個日期選項的點點點點 按鍵 
		Button[] day_buttons = {
				(Button) view.findViewById(R.id.flight_time_timeline_1_s),
				(Button) view.findViewById(R.id.flight_time_timeline_2_s),
				(Button) view.findViewById(R.id.flight_time_timeline_3_s),
				(Button) view.findViewById(R.id.flight_time_timeline_4_s),
				(Button) view.findViewById(R.id.flight_time_timeline_5_s),
				(Button) view.findViewById(R.id.flight_time_timeline_1_s_2),
				(Button) view.findViewById(R.id.flight_time_timeline_2_s_2),
				(Button) view.findViewById(R.id.flight_time_timeline_3_s_2),
				(Button) view.findViewById(R.id.flight_time_timeline_4_s_2),
				(Button) view.findViewById(R.id.flight_time_timeline_5_s_2)
		};
		
		// Labels drop the first five characters, the year and its slash, so a yyyy/MM/dd entry
		// shows as MM/dd. Buttons 0 to 4 belong to the first seek bar and 5 to 9 to the second.
		// Only the matching bar is shown, set to 20 per slot plus 10, so index 2 gives 50 on the
		// first bar and index 7 gives (7 - 5) * 20 + 10 = 50 on the second.
		for(int i=0; i<10; i++) {
			String date_str = _flight_date_list[i];
			Button button = day_buttons[i];
			button.setText(date_str.substring(5));
			if(date_str.equals(_flight_date)) {
				button.setTextColor(Color.YELLOW);
				if(i < 5) {
					seek_bar_1.setVisibility(View.VISIBLE);
					seek_bar_2.setVisibility(View.GONE);
					seek_bar_1.setProgress(i * 20 + 10);
				} else {
					seek_bar_1.setVisibility(View.GONE);
					seek_bar_2.setVisibility(View.VISIBLE);
					seek_bar_2.setProgress((i - 5) * 20 + 10);
				}
			} else {
				button.setTextColor(Color.WHITE);
			}
		}
		
		
		//搜尋方式:航站/航班號碼
		View search_by_station_view = view.findViewById(R.id.search_by_station_view);
		View search_by_fltno_view = view.findViewById(R.id.search_by_fltno_view);
		{
			//搜尋方式:航站
			Button search_function_station_button = (Button) view.findViewById(R.id.search_function_station_button);
			// These two listeners are set again on every redraw rather than once in onCreateView;
			// setting a listener again simply replaces the previous one.
			search_function_station_button.setOnClickListener(_search_function_station_listener);
			
			//搜尋方式:航班號碼
			Button search_function_fltno_button = (Button) view.findViewById(R.id.search_function_fltno_button);
			search_function_fltno_button.setOnClickListener(_search_function_fltno_listener);
			
			// The active mode's button is disabled and drawn blue with white text, the other is
			// enabled and white with black text, and only that mode's input view is visible.
			// Entering station mode hides the keyboard the flight-number field may have opened.
			if(_search_function.equals(SEARCH_FUNCITON_STATION)) {
				Util.hideKeyboard((ViewGroup) this.getView(), getActivity());
				search_function_station_button.setEnabled(false);
				search_function_fltno_button.setEnabled(true);
				search_function_station_button.setBackgroundResource(R.drawable.my_upbutton_blue);
				search_function_station_button.setTextColor(Color.WHITE);
				search_function_fltno_button.setBackgroundResource(R.drawable.my_upbutton_w);
				search_function_fltno_button.setTextColor(Color.BLACK);
				search_by_station_view.setVisibility(View.VISIBLE);
				search_by_fltno_view.setVisibility(View.GONE);
			} else {
				search_function_station_button.setEnabled(true);
				search_function_fltno_button.setEnabled(false);
				search_function_fltno_button.setBackgroundResource(R.drawable.my_upbutton_blue);
				search_function_fltno_button.setTextColor(Color.WHITE);
				search_function_station_button.setBackgroundResource(R.drawable.my_upbutton_w);
				search_function_station_button.setTextColor(Color.BLACK);
				search_by_station_view.setVisibility(View.GONE);
				search_by_fltno_view.setVisibility(View.VISIBLE);
			}
		}
		
		//搜尋方式:出發/到站
		Button search_by_dep_button = (Button) view.findViewById(R.id.search_by_dep_button);
		Button search_by_arr_button = (Button) view.findViewById(R.id.search_by_arr_button);
		// Yellow text marks the chosen date option, and any value other than DATE_OPTION_DEP is
		// drawn as the arrival option.
		if(_date_option.equals(DATE_OPTION_DEP)) {
			search_by_dep_button.setBackgroundResource(R.drawable.flydate_changetime_left1);
			search_by_dep_button.setTextColor(Color.YELLOW);
			search_by_arr_button.setBackgroundResource(R.drawable.flydate_changetime_r2);
			search_by_arr_button.setTextColor(Color.WHITE);
		} else {
			search_by_dep_button.setBackgroundResource(R.drawable.flydate_changetime_left2);
			search_by_dep_button.setTextColor(Color.WHITE);
			search_by_arr_button.setBackgroundResource(R.drawable.flydate_changetime_r1);
			search_by_arr_button.setTextColor(Color.YELLOW);
		}
		
		//航空公司選擇:CI/AE
		Button aircd_ci_button = (Button) view.findViewById(R.id.aircd_ci_button);
		Button aircd_ae_button = (Button) view.findViewById(R.id.aircd_ae_button);
		// The chosen airline's button gets yellow text and the other button white.
		if(_aircd.equals(AIRCRAFT_CI)) {
			//中華
			aircd_ci_button.setBackgroundResource(R.drawable.fly_ci);
			aircd_ci_button.setTextColor(Color.YELLOW);
			//AE 按鍵
			aircd_ae_button.setBackgroundResource(R.drawable.fly_ae);
			aircd_ae_button.setTextColor(Color.WHITE);
		} else {
			//中華
			aircd_ci_button.setBackgroundResource(R.drawable.fly_ae);
			aircd_ci_button.setTextColor(Color.WHITE);
			//AE 按鍵
			aircd_ae_button.setBackgroundResource(R.drawable.fly_ci);
			aircd_ae_button.setTextColor(Color.YELLOW);
		}
	}
	
	//選擇起飛站
	private void loadDepStn() {
		
		// A new service is made for each call. The progress dialog's cancel action calls cancel on
		// this same instance, so it has to exist before the dialog is shown.
		final FlightStatusService service = new FlightStatusService();
		// 顯示 progress dialog
		this.getDialogManager().showProgressDialog(getString(R.string.alert_message_waiting), true, new Runnable() {
			@Override
			public void run() {
				service.cancel();
			}
		});
		
		// 下載起飛站
		// The selector opens only after the station download succeeds. On failure the dialog
		// closes and the message is shown on the UI thread.
		service.getFlightStatusStn(getActivity(), new FlightStatusService.Listener() {
			@Override
			public void onSucceed(Object aResult) {
				getDialogManager().hideProgressDialog();
				
				// Opens the station picker for a result handled under REQUEST_DEP. Datasource 6 is
				// the value this page sends for the departure list, while loadArrStn sends 7
				// together with the chosen departure code.
				final Intent intent = new Intent(getActivity(), AirportSelectorPage.class);
				Bundle bundle = new Bundle();  
	            bundle.putInt("datasource", 6);
	            bundle.putString("title", getString(R.string.page_filght_dynamics_tital));
	            intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_DEP);
			}
			
			@Override
			public void onFailed(int aErrorCode, String aErrorMessage) {
				final String error_message = aErrorMessage;
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						getDialogManager().hideProgressDialog();
						getDialogManager().alertErrorMessage(error_message);
					}
				});
			}
		});
	}
	
	//選擇到達站
	private void loadArrStn()
	{
		// The arrival list depends on a departure, so without one the page shows an error instead
		// of opening the picker. Unlike loadDepStn, nothing is downloaded first.
		if(_selected_dep != null)
		{
			final Intent intent = new Intent(getActivity(), AirportSelectorPage.class);
			Bundle bundle = new Bundle();  
            bundle.putInt("datasource", 7);
            bundle.putString("title", getString(R.string.page_filght_dynamics_tital));
            bundle.putString("depstncode", _selected_dep);
            intent.putExtras(bundle);
			startActivityForResult(intent,REQUEST_ARR);
		}
		else
		{
			final String error_message = getString(R.string.flight_departure_station_empty);
			getDialogManager().alertErrorMessage(error_message);
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data)
	{
		// Only RESULT_OK answers change state, so a cancelled picker leaves the selection as it
		// was. The picker returns its choice under selected_stncode.
		if(requestCode==REQUEST_DEP)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				String selected_stncode = data.getExtras().getString("selected_stncode");
				// Picking the same departure again keeps the arrival, while a different departure
				// clears it, because the arrival came from that departure's list. With no prior
				// departure, clean stays true and the arrival is cleared.
				boolean clean = true;
				if(_selected_dep != null && _selected_dep.equals(selected_stncode)) 
					clean = false;
				_selected_dep = selected_stncode;
				if(clean) _selected_arr = null;
			}
		}
		else if(requestCode ==REQUEST_ARR)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				String selected_stncode = data.getExtras().getString("selected_stncode");
				_selected_arr = selected_stncode;
			}
		}
	}	
	
	//起降站的對調
	OnClickListener _switch_onclick_listener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Every listener here wraps its body in Callback.onClick_ENTER and onClick_EXIT. The
			// swap needs both ends, so with either one missing the click changes nothing.
			Callback.onClick_ENTER(view);
			if(_selected_dep != null && _selected_arr != null) {
				String select_dep = _selected_dep;
				_selected_dep = _selected_arr;
				_selected_arr = select_dep;
				reloadData();
			}
			Callback.onClick_EXIT(view);
		}
	};
	
	//選擇起飛站
	OnClickListener _select_departure_listener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			Callback.onClick_ENTER(view);
			loadDepStn();
			Callback.onClick_EXIT(view);
		}
	};
	
	//選擇到達站
	OnClickListener _select_arrival_listener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			Callback.onClick_ENTER(view);
			loadArrStn();
			Callback.onClick_EXIT(view);
		}
	};
	
	//10 個日期選項的點點點點 按鍵 
	OnClickListener _day_button_listener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			Callback.onClick_ENTER(view);
			// The tag set in onCreateView is the position 0 to 9, so index picks the matching date
			// from the list.
			int index = (Integer) view.getTag();
			_flight_date = _flight_date_list[index];
			reloadData();
			Callback.onClick_EXIT(view);
		}		
	};

	//搜尋方式:航站
	OnClickListener _search_function_station_listener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			Callback.onClick_ENTER(view);
			_search_function = SEARCH_FUNCITON_STATION;
			reloadData();
			Callback.onClick_EXIT(view);
		}
	};
	
	//搜尋方式:航班號碼
	OnClickListener _search_function_fltno_listener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			Callback.onClick_ENTER(view);
			_search_function = SEARCH_FUNCITON_FLTNO;
			reloadData();
			Callback.onClick_EXIT(view);
		}		
	};
	
	//搜尋方式:搜尋起飛
	OnClickListener _search_by_dep_listener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			Callback.onClick_ENTER(view);
			_date_option = DATE_OPTION_DEP;
			reloadData();
			Callback.onClick_EXIT(view);
		}		
	};
	
	//搜尋方式:到站
	OnClickListener _search_by_arr_listener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			Callback.onClick_ENTER(view);
			_date_option = DATE_OPTION_ARR;
			reloadData();
			Callback.onClick_EXIT(view);
		}		
	};
	
	//航空公司選擇:中
	OnClickListener _aircd_ci_listener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			Callback.onClick_ENTER(view);
			_aircd = AIRCRAFT_CI;
			reloadData();
			Callback.onClick_EXIT(view);
		}		
	};
	
	//航空公司選擇:AE
	OnClickListener _aircd_ae_listener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			Callback.onClick_ENTER(view);
			_aircd = AIRCRAFT_AE;
			reloadData();
			Callback.onClick_EXIT(view);
		}		
	};
	
	// ---------------------------------------------------------
	// 頁面檢查，確認可不可以 search
	// ---------------------------------------------------------
	
	// 檢查可不可以Search
	boolean canSearch() {
		// Station mode needs both stations; any other mode needs a flight number that is non-empty
		// after trimming. A missing field counts as empty, so the search item then does nothing.
		boolean can_search = false;
		if(_search_function.equals(SEARCH_FUNCITON_STATION)) {			//航站: 起飛站與到達站都要選
			if(_selected_dep != null && _selected_arr != null)
				can_search = true;
		} else {														//航班號碼: 沒有輸入的話, 搜尋按鍵不動作
			String fltno = "";
			EditText flight_number_field = (EditText) this.getView().findViewById(R.id.flight_number_field);
			if(flight_number_field != null)
				fltno = flight_number_field.getText().toString().trim();
			if(fltno.length() > 0)
				can_search = true;
		}
		return can_search;
	}
	
	// 執行搜尋
	void search() {
		final FlightStatusService service = new FlightStatusService();
		
		// Copies each field into a final so the background call and the result pages use the
		// values from the moment of the tap, even if the user changes the form while the request
		// runs.
		final String flght_date = _flight_date;
		final String search_function = _search_function;
		String dep_station = "";
		String arr_station = "";
		String aircd = "";
		String fltno = "";
		// Station mode sends only the two stations, and flight-number mode only the airline and
		// number; the unused arguments go as empty strings.
		if(search_function.equals(SEARCH_FUNCITON_STATION)) {
			dep_station = _selected_dep;
			arr_station = _selected_arr;
			aircd = "";
			fltno = "";
		} else {		//航班號碼
			dep_station = "";
			arr_station = "";
			aircd = _aircd;
			fltno = ((EditText) this.getView().findViewById(R.id.flight_number_field)).getText().toString().trim();
		}
		final String aircd_arg = aircd;
		final String fltno_arg = fltno;
		final String dep_station_arg = dep_station;
		final String arr_station_arg = arr_station;
		// Both arguments carry the same date option, DATE_OPTION_DEP or DATE_OPTION_ARR.
		final String FltDateByDepOrArv = _date_option;
		final String StnByDepOrArv = _date_option;
		
		AsyncTask<String,String,Map<String,Object>> task = new AsyncTask<String,String,Map<String,Object>>(){
			@Override
			protected Map<String,Object> doInBackground(String... params) {
		        // Runs off the main thread. The map is read as holding result as a Boolean, plus
		        // either service_result as an EmsNode or error_message as a String.
		        return service.getFlightInfo(getActivity(), search_function, aircd_arg, fltno_arg, dep_station_arg, arr_station_arg, flght_date, FltDateByDepOrArv, StnByDepOrArv, "0");
			}
			@Override
			protected void onPostExecute(final Map<String,Object> aResultObj) {
				super.onPostExecute(aResultObj);
				// Once the user has cancelled through the dialog, a late result is dropped without
				// touching the dialog or pushing a page.
				if(service.isCanceled())
					return;
				
				getDialogManager().hideProgressDialog();
				// A null map only hides the dialog and shows nothing more.
				if(aResultObj != null) {
					boolean result = (Boolean) aResultObj.get("result");
					if(result) {
						EmsNode service_result = (EmsNode) aResultObj.get("service_result");
						// Exactly one child opens the detail page directly, while zero or several
						// children go to the list page; both pages receive the full set of search
						// arguments.
						if(service_result.getChildSize() == 1) {
							//單一結果顯示為詳細
							EmsNode item_data = service_result.getChild(0);
							FlightStatusDetailPage page = new FlightStatusDetailPage();
							page.setData(item_data, search_function, aircd_arg, fltno_arg, dep_station_arg, arr_station_arg, flght_date, FltDateByDepOrArv, StnByDepOrArv);
							getNavigationController().pushPage(page);
						} else {
							//列表
							FlightStatusSearchResultPage page = new FlightStatusSearchResultPage();
							page.setData(service_result, search_function, aircd_arg, fltno_arg, dep_station_arg, arr_station_arg, flght_date, FltDateByDepOrArv, StnByDepOrArv);
							getNavigationController().pushPage(page);
						}
					} else {
						String error_message = (String) aResultObj.get("error_message");
						getDialogManager().alertErrorMessage(error_message);
					}
				}
			}
		};
		
		// Shown before execute so it is already up when onPostExecute hides it; its cancel action
		// calls cancel on the shared service.
		getDialogManager().showProgressDialog(getString(R.string.alert_message_loging), true, new Runnable() {
			@Override
			public void run() {
				service.cancel();
			}
		});
		task.execute(new String[]{""});			
	}
	
	// ---------------------------------------------
	// AppNavigationPage
	// ---------------------------------------------
	@Override
	protected void onTitlebarRightItemClicked(String aItemId) {
		// Only the search item id set in onCreate triggers work, and only when canSearch passes;
		// the keyboard is hidden before the request starts.
		if(aItemId != null) {
			if(aItemId.equals("search")) {
				if(canSearch()) {
					Util.hideKeyboard((ViewGroup)this.getView(), getActivity());
					search();
				}
			}
		}
	}

}
