/*
 * Lets the user choose a departure station, an arrival station and a flight date, then runs a
 * timetable search for them. Picking a departure first fetches station data through
 * FlightStatusService and then opens AirportSelectorPage; picking an arrival opens the same
 * selector for the chosen departure code. The selectors return station codes through
 * onActivityResult, which only stores them. reloadData, run on every onResume, checks those codes
 * against the runtime station table and redraws the buttons and date labels. The search runs
 * TimeTableService on an AsyncTask behind a cancellable progress dialog and pushes
 * TimeTableSearchResultPage on success, while onSaveInstanceState and onCreate carry the selection
 * across recreation.
 */
package com.zalteno.miletra.apps;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miletra.cimobile.database.RuntimeDatabase;
import com.miletra.cimobile.defs.SetWebview;
import com.miletra.cimobile.service.FlightStatusService;
import com.miletra.cimobile.service.TimeTableService;
import com.miletra.cimobile.service.eMenuService;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppBarButtonItem;
import com.zalteno.app.AppLanguage;
import com.zalteno.app.AppNavigationPage;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.util.CalendarUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

public class TimeTableSelectPage extends AppNavigationPage {

	/**
	 * Request codes passed to startActivityForResult so onActivityResult can tell whether a
	 * departure or an arrival selector answered.
	 */
	public static final int REQUEST_DEP = 10;
	public static final int REQUEST_ARR = 20;

	/**
	 * Station codes picked by the user; null means nothing is chosen, and every reader checks for
	 * that before using them.
	 */
	String _selected_dep = null;
	String _selected_arr = null;
	/**
	 * Flight date parts, with -1 meaning not set yet; the month is kept 1-based, unlike Calendar
	 * and DatePicker.
	 */
	int  _selected_year = -1;
	int  _selected_month = -1;
	int  _selected_day = -1;
	private WebView _mobilewebview = null;
	private LinearLayout web_viewclose = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Bundle.getString returns null for a missing key, which matches the station codes being
		// saved only when non-null. The three ints are always saved, so they read back as stored.
		if(savedInstanceState != null){
			_selected_dep = savedInstanceState.getString("selected_dep");
			_selected_arr = savedInstanceState.getString("selected_arr");
			_selected_year = savedInstanceState.getInt("selected_year");
			_selected_month = savedInstanceState.getInt("selected_month");
			_selected_day = savedInstanceState.getInt("selected_day");
		}
		
		// The id "search" is the value onTitlebarRightItemClicked compares against before starting
		// a search.
		AppBarButtonItem right_item = new AppBarButtonItem();
		right_item.id = "search";
		right_item.textStringId = R.string.search;
		setTitlebarRightItem(right_item);
		
		setTitle(R.string.page_time_table_area_list_title);
		//隱藏aap原本的尾
		(getActivity().findViewById(R.id.tool_bar)).setVisibility(View.GONE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.time_table_selection, container, false);
		
		View departure_button = view.findViewById(R.id.select_departure_button);
		departure_button.setOnClickListener(_select_departure_listener);
		View arrival_button = view.findViewById(R.id.select_arrival_button);
		arrival_button.setOnClickListener(_select_arrival_listener);
		View select_date_view = view.findViewById(R.id.select_date_view);
		select_date_view.setOnClickListener(_select_date_onclick_listener);
		View switch_button = view.findViewById(R.id.switch_button);
		switch_button.setOnClickListener(_switch_onclick_listener);
		
		// The default date is today in GMT+8, whatever the device zone. Calendar.MONTH is 0-based,
		// so March is stored as 3. This runs only while no date is set, so a date restored in
		// onCreate or chosen earlier is kept.
		if (_selected_year == -1) {
			Calendar calendar = CalendarUtils.getCalendar();
			calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			_selected_year = calendar.get(Calendar.YEAR);
			_selected_month = calendar.get(Calendar.MONTH) + 1;
			_selected_day = calendar.get(Calendar.DAY_OF_MONTH);
		}
        // Tapping this bar finishes the hosting activity, not just this page.
        web_viewclose = (LinearLayout)view.findViewById(R.id.timetable_web_viewclose);
        web_viewclose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View aView) {
				// Every click listener on this page wraps its work between Callback.onClick_ENTER
				// and Callback.onClick_EXIT with the same view, so new handlers should keep that
				// pair.
				Callback.onClick_ENTER(aView);
				getActivity().finish();
				Callback.onClick_EXIT(aView);
			}
		});
        SetWebview swv = new SetWebview(view, R.id.timetable_web, "TimeTableSelectPage", this.getActivity());
        _mobilewebview = swv.getWebView();
		return view;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Redrawing on each resume picks up codes stored by onActivityResult while a selector page
		// was open, as well as state restored in onCreate.
		reloadData();
	}
	
    View.OnClickListener _switch_onclick_listener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Callback.onClick_ENTER(v);
            // The swap runs only when both ends are set. For example, departure ABC with arrival
            // DEF becomes DEF to ABC, and reloadData then drops the arrival if the new departure
            // has no arrival stations in the table.
            if (_selected_dep != null && _selected_arr != null)
            {
                String select_dep = _selected_dep;
                _selected_dep = _selected_arr;
                _selected_arr = select_dep;
                reloadData();
            }
            Callback.onClick_EXIT(v);
        }
    };
	
	View.OnClickListener _select_departure_listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Callback.onClick_ENTER(v);
			loadDepStn();
			Callback.onClick_EXIT(v);
		}
	};

	View.OnClickListener _select_arrival_listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Callback.onClick_ENTER(v);
			loadArrStn();
			Callback.onClick_EXIT(v);
		}
	};	
	
	View.OnClickListener _select_date_onclick_listener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			Callback.onClick_ENTER(v);
			// DatePickerDialog works with 0-based months, so the stored month is reduced by 1 here
			// and increased by 1 in onDateSet. A user picking March arrives as 2 and is stored as
			// 3.
			DatePickerDialog dialog = new DatePickerDialog(getActivity(),
					new DatePickerDialog.OnDateSetListener(){

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							_selected_year = year;
							_selected_month = monthOfYear + 1;
							_selected_day = dayOfMonth;
							reloadData();
						}}, 
					_selected_year, _selected_month - 1, _selected_day);
			
			// The allowed range starts one day before now and ends one year after that start. The
			// range comes from CalendarUtils.getCalendar() as returned, without setting the GMT+8
			// zone used for the default date.
			Calendar calendar = CalendarUtils.getCalendar();
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
			calendar.add(Calendar.YEAR, 1);
			dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
			dialog.show();
			Callback.onClick_EXIT(v);
		}
	};
	
	/**
	 * Does nothing until the view exists. A departure is dropped when the table has no departure
	 * stations, and an arrival is dropped when there is no departure or the departure has no
	 * arrivals. Each button then shows either the station name followed by its code or a prompt
	 * string, and the three labels show the date numbers.
	 */
	void reloadData(){
		View view = getView();
		if (view != null){
			if(RuntimeDatabase.getInstance(getActivity()).getFltStatusStnTable().getDepStnCount() == 0)
				_selected_dep = null;
			
			if(_selected_dep != null){				
				if(RuntimeDatabase.getInstance(getActivity()).getFltStatusStnTable().getArrStnCount(_selected_dep) == 0)
					_selected_arr = null;
			}
			else 
				_selected_arr = null;
			
			Button departure_button = (Button)view.findViewById(R.id.select_departure_button);
			Button arrival_button = (Button)view.findViewById(R.id.select_arrival_button);
			String dep_str = null;
			// An empty code is treated like null, so the button falls back to the prompt text
			// instead of showing a name lookup for "".
			if (_selected_dep != null && _selected_dep.length() > 0){
				String stn_name = RuntimeDatabase.getInstance(getActivity()).getFltStatusStnTable().getDepStnName(_selected_dep);
				dep_str = String.format("%s %s", stn_name, _selected_dep);
			}
			else
				dep_str = getString(R.string.select_flight_departure);
			
			departure_button.setText(dep_str);
			
			String arr_str = null;
			if (_selected_arr != null && _selected_arr.length() > 0){
				// The arrival name is looked up under the current departure, so it depends on the
				// departure/arrival pairing kept by the clearing rules above.
				String stn_name = RuntimeDatabase.getInstance(getActivity()).getFltStatusStnTable().getArrStnName(_selected_dep, _selected_arr);
				arr_str = String.format("%s %s", stn_name, _selected_arr);
			}
			else
				arr_str = getString(R.string.select_flight_aim);
			
			arrival_button.setText(arr_str);
			
			TextView selected_year_label = (TextView)view.findViewById(R.id.selected_year_label);
			TextView selected_month_label = (TextView)view.findViewById(R.id.selected_month_label);
			TextView selected_day_label = (TextView)view.findViewById(R.id.selected_day_label);
			selected_year_label.setText(String.valueOf(_selected_year));
			selected_month_label.setText(String.valueOf(_selected_month));
			selected_day_label.setText(String.valueOf(_selected_day));
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if(_selected_dep != null)
			outState.putString("selected_dep", _selected_dep);
		
		if(_selected_arr != null)
			outState.putString("selected_arr", _selected_arr);
		
		// The ints are saved even when they are still -1, and onCreateView then replaces -1 with
		// today's date.
		outState.putInt("selected_year", _selected_year);
		outState.putInt("selected_month", _selected_month);
		outState.putInt("selected_day", _selected_day);
	}
	/**
	 * Shows a cancellable progress dialog whose cancel action calls
	 * eMenuService.cancelGetAirport(). It then asks FlightStatusService for station data. Only on
	 * success does it open the selector with datasource 6, expecting a REQUEST_DEP result.
	 */
	private void loadDepStn() {
		getDialogManager().showProgressDialog(getString(R.string.alert_message_waiting), true, new Runnable() {

			@Override
			public void run() {
				eMenuService.getInstance().cancelGetAirport();
			}
		});
		FlightStatusService service = new FlightStatusService();
		service.getFlightStatusStn(getActivity(), new FlightStatusService.Listener() {
			
			@Override
			public void onSucceed(Object aResult) {
				getDialogManager().hideProgressDialog();
				
				Intent intent = new Intent(getActivity(), AirportSelectorPage.class);
				Bundle bundle = new Bundle();
				bundle.putInt("datasource", 6);
				bundle.putString("title", getString(R.string.page_filght_dynamics_tital));
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_DEP);
				
			}
			
			@Override
			public void onFailed(int aErrorCode, final String aErrorMessage) {
				final String error_message = aErrorMessage;
				// The failure path moves the dialog work onto the UI thread with runOnUiThread
				// before hiding the progress dialog and showing the message.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getDialogManager().hideProgressDialog();
		    			getDialogManager().alertErrorMessage(error_message);
					}
				});
				
			}
		});
	}
	
	private void loadArrStn() {
		
		// An arrival can only be chosen after a departure. The departure code is passed as
		// depstncode with datasource 7, and without a departure the user gets an error alert
		// instead.
		if (_selected_dep != null) {
			Intent intent = new Intent(getActivity(), AirportSelectorPage.class);
			Bundle bundle = new Bundle();
			bundle.putInt("datasource", 7);
			bundle.putString("title", getString(R.string.page_filght_dynamics_tital));
			bundle.putString("depstncode", _selected_dep);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_ARR);
		}
		else{
			String error_message = getString(R.string.flight_departure_station_empty);
			getDialogManager().alertErrorMessage(error_message);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK changes state. Choosing a new departure clears the arrival, but
		// re-picking the same one keeps it. For example, with ABC to DEF, picking ABC again keeps
		// DEF, while picking GHI sets the arrival to null.
		if(requestCode == REQUEST_DEP){
			if(resultCode == Activity.RESULT_OK){
				String selected_stncode = data.getExtras().getString("selected_stncode");
				boolean clean = true;
				if(_selected_dep != null && _selected_dep.equals(selected_stncode))
					clean = false;
				_selected_dep = selected_stncode;
				if(clean)
					_selected_arr = null;
			}
		}
		else if(requestCode == REQUEST_ARR){
			if(resultCode == Activity.RESULT_OK){
				String selected_stncode = data.getExtras().getString("selected_stncode");
				_selected_arr = selected_stncode;
			}
		}
	}
	
	@Override
	protected void onTitlebarRightItemClicked(String aItemId){
		
		if(aItemId != null && aItemId.equals("search")){
			
			// With either station missing, the search button does nothing and shows no message.
			if(_selected_dep != null && _selected_arr != null){
				search();
			}
		}
	}
	
	/**
	 * Copies the selection into finals when the request starts, so later edits on the page cannot
	 * change the request in flight. The date is formatted as a four-digit year, a two-digit month
	 * and a two-digit day separated by slashes, so month 3 and day 5 become 03 and 05.
	 */
	void search(){

		final TimeTableService service = new TimeTableService();
		final String dep = _selected_dep;
		final String arr = _selected_arr;
		final String flght_date = String.format("%04d/%02d/%02d", _selected_year, _selected_month, _selected_day);
		
		@SuppressWarnings("unchecked")
		AsyncTask<String, String, Map<String, Object>> task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				return service.getTimeTableInfo(getActivity(), AppLanguage.getLanguageCodeType1(getActivity()), flght_date, dep, arr);
			}
			
	        @Override
	        protected void onPostExecute(Map<String, Object> aResultObj) {
	            super.onPostExecute(aResultObj);
	            
	            // When the user cancelled through the progress dialog, the result is dropped and
	            // the dialog is left alone. A null map also does nothing beyond hiding the dialog.
	            if (!service.isCanceled()) {
		            getDialogManager().hideProgressDialog();
		            
		            if (aResultObj != null) {
		            	boolean result = (Boolean)aResultObj.get("result");
		            	if(result){
		            		@SuppressWarnings("unchecked")
							ArrayList<EmsNode> service_result = (ArrayList<EmsNode>)aResultObj.get("service_result");
		            		TimeTableSearchResultPage page = new TimeTableSearchResultPage();
		            		// The search parameters are passed to the result page along with the
		            		// EmsNode list, so it shows the same date and stations the request
		            		// used.
		            		page.setData(flght_date, dep, arr, service_result, false);
		            		getNavigationController().pushPage(page);
		            	}
		            	else{
		            		String error_message = (String)aResultObj.get("error_message");
			            	getDialogManager().alertErrorMessage(error_message);
		            	}
		            }
	            }
	        }
		};
		// The dialog is shown before execute. Its cancel action calls service.cancel(), which is
		// what isCanceled() later reports in onPostExecute.
		getDialogManager().showProgressDialog(getString(R.string.alert_message_loging), true, new Runnable() {
			
			@Override
			public void run() {
				service.cancel();
			}
		});
		task.execute("");
	}
}
