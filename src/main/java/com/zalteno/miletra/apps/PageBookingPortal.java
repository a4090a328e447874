/*
 * Runs the flight booking form, where the user picks departure and arrival airports, a trip type
 * (one-way, return or open-jaw with a second airport pair), dates, passengers, cabin class and a
 * search method. Every choice is written into the shared order instance returned by
 * getDataInstance(), and loadDataFromInstance redraws the buttons and date tiles from that
 * instance on resume and whenever the page becomes visible again. Airport pickers run as
 * activities for result, mostly after a background station query, and onActivityResult stores the
 * picked code under the matching request code. The title bar "next" item validates the instance,
 * runs one of three searches on a clone in an AsyncTask, and then starts the booking controller
 * activity with the search result.
 */
package com.zalteno.miletra.apps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miletra.cimobile.defs.SetWebview;
import com.miletra.cimobile.service.MobileBookingService;
import com.miletra.cimobile.service.TimeTableService;
import com.miletra.cimobile.utils.DebugLogger;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppBarButtonItem;
import com.zalteno.app.AppLanguage;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketInstance;
import com.zalteno.util.CalendarUtils;
import com.zalteno.util.NetworkUtil;
import com.zalteno.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads and writes its data only through getDataInstance() and the display getters such as
 * getDeparture() and getCabin(), so pushed pages that get the same instance share one order with
 * this form.
 */
public class PageBookingPortal extends PageBooking {
	/**
	 * Search rule codes passed to setSearchRule on the cloned order; the fixed-date and date
	 * searches both use SERVICE_SEARCH_BY_DATE and differ only in the service call that follows.
	 */
	private static final int SERVICE_SEARCH_BY_FLIGHT = 0;
	private static final int SERVICE_SEARCH_BY_DATE = 1;
	/**
	 * Values of _search_method; they must match the item positions in the search condition dialog
	 * (flight, fixed date, date), because that dialog stores its clicked index directly.
	 */
	public final static int SEARCH_BY_FLIGHT = 0;
	public final static int SEARCH_BY_FIXED_DATE = 1;
	public final static int SEARCH_BY_DATE = 2;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to decide which
	 * airport field a picked station code belongs to.
	 */
	public final static int REQUEST_DEP = 10;
	public final static int REQUEST_ARR = 20;
	public final static int REQUEST_OPEN_JAW_DEP = 30;
	public final static int REQUEST_OPEN_JAW_ARR = 40;
	public final static int REQUEST_NEXT = 50;
	
	/**
	 * Pushes the date selection page with this page's own order instance, so the dates picked
	 * there land in the same object and show up here once loadDataFromInstance runs again.
	 */
	private OnClickListener _departure_date_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Callback.onClick_ENTER(v);
			PageBookingSelectDate page = new PageBookingSelectDate();
			page.setDataInstance(getDataInstance());
			getNavigationController().pushPage(page);
			Callback.onClick_EXIT(v);
		}
	};
	
	/**
	 * Opens the same date selection page as the departure tile, with the same shared instance.
	 */
	private OnClickListener _return_date_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Callback.onClick_ENTER(v);
			PageBookingSelectDate page = new PageBookingSelectDate();
			page.setDataInstance(getDataInstance());
			getNavigationController().pushPage(page);
			Callback.onClick_EXIT(v);
		}
	};
	
	/**
	 * The note page is pushed without a data instance, so it has no access to the order being
	 * built.
	 */
	private OnClickListener _note_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Callback.onClick_ENTER(v);
			PageBookingNote page = new PageBookingNote();
			getNavigationController().pushPage(page);
			Callback.onClick_EXIT(v);
		}
	};
	
	/**
	 * View references cached in onCreateView; loadDataFromInstance rewrites their text and colour
	 * from the order instance, so any text set elsewhere is replaced on the next redraw.
	 */
	private Button _departure = null;
	private Button _arrival = null;
	
	private Button _open_jaw_departure = null;
	private Button _open_jaw_arrival = null;
	
	private View _openjaw_departure_label = null;
	private View _openjaw_return_label = null;
	
	private Button _ticket = null;
	
	//departure date
	private View _departure_date = null;
	
	private TextView _departure_year_label = null;
	private TextView _departure_week_label = null;
	private TextView _departure_date_label = null;
	
	private Button _search_condition_button = null;
	
	//return date
	private View _return_date = null;
	
	private TextView _return_year_label = null;
	private TextView _return_week_label = null;
	private TextView _return_date_label = null;
	
	private Button _cabin = null;
	/*******************************************************************
	 * 網頁
	 ********************************************************************/
	private WebView _mobilewebview=null;
	/*******************************************************************
	 * 關閉
	 ********************************************************************/
	private LinearLayout web_viewclose=null;
	
	public static boolean is_read =false;
	
	/**
	 * One of SEARCH_BY_FLIGHT, SEARCH_BY_FIXED_DATE or SEARCH_BY_DATE. The dialog sets it,
	 * choosing open-jaw forces it to fixed date, and onPageClosed resets it to flight. The
	 * background search reads it to choose the service call, and the result bundle reads it again.
	 */
	private int _search_method = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The id "next" is what the title bar passes back to onTitlebarRightItemClicked, which
		// starts validation and the search.
		AppBarButtonItem right_item = new AppBarButtonItem();
		right_item.id = "next";
		right_item.textStringId = R.string.next;
		setTitlebarRightItem(right_item);

		setTitle(R.string.mobile_booking);
	}
	
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// shown again when a pushed page (dates, passengers) closes: redraw what was chosen
		if (!hidden) {
			loadDataFromInstance();
		}
	}


	/**
	 * Caches every view in a field before calling setListener, which dereferences those fields
	 * (_ticket, _departure, _cabin, web_viewclose and others) and would fail on any left null.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.app_booking_portal, container,false);
		super.onCreate(savedInstanceState);
		Button note_button = (Button)view.findViewById(R.id.note);
		note_button.setOnClickListener(_note_listener);
		_departure = (Button)view.findViewById(R.id.departure);
		_arrival = (Button)view.findViewById(R.id.arrival);
		_openjaw_departure_label = view.findViewById(R.id.openjaw_departure_label);
		_openjaw_return_label = view.findViewById(R.id.openjaw_return_label);
		_open_jaw_departure = (Button)view.findViewById(R.id.openjaw_departure);
		_open_jaw_arrival = (Button)view.findViewById(R.id.openjaw_arrival);
		
		_ticket = (Button)view.findViewById(R.id.ticket);

		_return_date = view.findViewById(R.id.return_date);
		_return_date.setOnClickListener(_return_date_listener);
		_return_year_label = (TextView)view.findViewById(R.id.return_year_label);
		_return_week_label = (TextView)view.findViewById(R.id.return_week_label);
		_return_date_label = (TextView)view.findViewById(R.id.return_date_label);
           
		_departure_date = view.findViewById(R.id.departure_date);
		_departure_date.setOnClickListener(_departure_date_listener);
		_departure_year_label = (TextView)view.findViewById(R.id.departure_year_label);
		_departure_week_label = (TextView)view.findViewById(R.id.departure_week_label);
		_departure_date_label = (TextView)view.findViewById(R.id.departure_date_label);
		
		_cabin = (Button)view.findViewById(R.id.cabin);
		
		_search_condition_button = (Button)view.findViewById(R.id.search_condition);
		//*******************************************************************
		//關閉
		//*******************************************************************
		  web_viewclose = (LinearLayout)view.findViewById(R.id.web_viewclose);
		
		// Besides adding click handlers, setListener also paints the trip-type buttons from the
		// current instance, so the form opens showing the stored trip type.
		setListener(view);
		
		// SetWebview finds the web view by R.id.booking_web inside the inflated layout, so it must
		// run after inflation.
		SetWebview SWV = new SetWebview(view,R.id.booking_web,"PageBookingPortal",this.getActivity());
		_mobilewebview = SWV.getWebView();     
		  
		return view;
	}
	
	/**
	 * For each airport, a non-empty display string is shown in the input colour, and an empty one
	 * shows the placeholder text instead. Passenger count and cabin have no else branch, so when
	 * they are empty the button keeps whatever text it already has.
	 */
	private void loadDataFromInstance() {
		if (getDeparture().length() != 0) {
			_departure.setText(getDeparture());
			_departure.setTextColor(Util.getColorFromResourceId(getActivity(), R.drawable.bookingInputTextColor));
		}
		else {
			_departure.setText(getString(R.string.select_flight_departure));
		}
		
		if (getOpenJawDeparture().length() != 0) {
			_open_jaw_departure.setText(getOpenJawDeparture());
			_open_jaw_departure.setTextColor(Util.getColorFromResourceId(getActivity(), R.drawable.bookingInputTextColor));
		}
		else {
			_open_jaw_departure.setText(getString(R.string.select_flight_departure));
		}
		
		if (getArrival().length() != 0) {
			_arrival.setText(getArrival());
			_arrival.setTextColor(Util.getColorFromResourceId(getActivity(), R.drawable.bookingInputTextColor));
		}
		else {
			_arrival.setText(getString(R.string.select_flight_aim));
		}
		
		if (getOpenJawArrival().length() != 0) {
			_open_jaw_arrival.setText(getOpenJawArrival());
			_open_jaw_arrival.setTextColor(Util.getColorFromResourceId(getActivity(), R.drawable.bookingInputTextColor));
		}
		else {
			_open_jaw_arrival.setText(getString(R.string.select_flight_aim));
		}
		
		String passenger_count = getPassengerCountString();
		if (passenger_count.length() != 0) {
			_ticket.setText(passenger_count);
			_ticket.setTextColor(Util.getColorFromResourceId(getActivity(), R.drawable.bookingInputTextColor));
		}
		
		
		// Dates are stored as "yyyy-MM-dd"; this parser only supplies the weekday, while the year
		// and day labels come from cutting up the string itself.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = CalendarUtils.getCalendar();
		
		
		int week;
		
		String date = getDataInstance().getDepartureDate();
		if (date != null && date.length() > 0) {
			_departure_date.setVisibility(View.VISIBLE);
			
			// The first four characters give the year label, and the part from index 5 on, with
			// dashes turned into slashes, gives "MM/dd" for the date label.
			String year = date.substring(0, 4);
			
			date = date.substring(5).replace('-', '/');
			// If parsing fails, the stack trace is printed and the calendar keeps the time it
			// already had, so the weekday label then comes from that earlier time.
			try {
				calendar.setTime(sdf.parse(getDataInstance().getDepartureDate()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			week = calendar.get(Calendar.DAY_OF_WEEK);
			String week_string = getWeekString(week);
			
			_departure_year_label.setText(year);
			_departure_week_label.setText(week_string);
			_departure_date_label.setText(date);
		}
		else {
			_departure_date.setVisibility(View.GONE);
    }
		
		
		// The return tile gets filled only when the order is a return trip and also has a
		// non-empty return date.
		date = getDataInstance().getReturnDate();
		boolean have_return = getDataInstance().getContainsReturn();
		if (have_return && date != null && date.length() > 0) {
			_return_date.setVisibility(View.VISIBLE);
			
			String year = date.substring(0, 4);
			
			date = date.substring(5).replace('-', '/');
			try {
				calendar.setTime(sdf.parse(getDataInstance().getReturnDate()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			week = calendar.get(Calendar.DAY_OF_WEEK);
			String week_string = getWeekString(week);
			
			_return_year_label.setText(year);
			_return_week_label.setText(week_string);
			_return_date_label.setText(date);
		}
		else {
			_return_date.setVisibility(View.GONE);
    }
		
		// The cabin button shows the display text from getCabin(); the code itself is set by the
		// cabin dialog in setListener.
		if (getCabin().length() != 0) {
			_cabin.setText(getCabin());
			_cabin.setTextColor(Util.getColorFromResourceId(getActivity(), R.drawable.bookingInputTextColor));
		}
		
		// Visibility of the return tile is decided again here from getContainsReturn alone, and
		// this overrides the branch above. For example, a return trip with no return date yet ends
		// up VISIBLE, with its labels left unchanged.
		if (getDataInstance().getContainsReturn()) {
			_return_date.setVisibility(View.VISIBLE);				
		}
		else {
			_return_date.setVisibility(View.GONE);
		}
	}
	
	//更以呼叫單雙飛
	private void refreshContainsReturnState(Button one_way, Button with_return, Button open_jaw) {
		// Has three states: return without open-jaw, open-jaw (which also needs containsReturn),
		// and any other case treated as one-way. The selected button gets its "_s" background and
		// white text, the other two get "_u" backgrounds and the default colour. The open-jaw
		// labels and buttons show only in the open-jaw state.
		if (getDataInstance().getContainsReturn() && !getDataInstance().openJaw()) {
			_return_date.setVisibility(View.VISIBLE);
			
			open_jaw.setBackgroundResource(R.drawable.booking_bt1_r_u);
			open_jaw.setTextColor(Util.getColorFromResourceId(getActivity(), R.drawable.bookingInputTextColorDefault));
			
			with_return.setBackgroundResource(R.drawable.booking_bt1_m_s);
			with_return.setTextColor(Color.WHITE);
			
			one_way.setBackgroundResource(R.drawable.booking_bt1_l_u);
			one_way.setTextColor(Util.getColorFromResourceId(getActivity(), R.drawable.bookingInputTextColorDefault));
			
			_openjaw_departure_label.setVisibility(View.GONE);
			_openjaw_return_label.setVisibility(View.GONE);
			
			_open_jaw_departure.setVisibility(View.GONE);
			_open_jaw_arrival.setVisibility(View.GONE);
			
			// Makes the search method button tappable again after open-jaw had locked it. Its text
			// and _search_method stay as the open-jaw branch left them until the user picks again.
			_search_condition_button.setClickable(true);
		}
		else if (getDataInstance().getContainsReturn() && getDataInstance().openJaw()) {
			_return_date.setVisibility(View.VISIBLE);
			
			with_return.setBackgroundResource(R.drawable.booking_bt1_m_u);
			with_return.setTextColor(Util.getColorFromResourceId(getActivity(), R.drawable.bookingInputTextColorDefault));
			
			open_jaw.setBackgroundResource(R.drawable.booking_bt1_r_s);
			open_jaw.setTextColor(Color.WHITE);

			one_way.setBackgroundResource(R.drawable.booking_bt1_l_u);
			one_way.setTextColor(Util.getColorFromResourceId(getActivity(), R.drawable.bookingInputTextColorDefault));
			
			_openjaw_departure_label.setVisibility(View.VISIBLE);
			_openjaw_return_label.setVisibility(View.VISIBLE);
			
			_open_jaw_departure.setVisibility(View.VISIBLE);
			_open_jaw_arrival.setVisibility(View.VISIBLE);
			
			// Open-jaw always searches by fixed date. The label, the stored method and the locked
			// button are set together, so the dialog can't change the method while open-jaw is
			// active.
			_search_condition_button.setText(R.string.search_by_fixed_date);
			_search_method = SEARCH_BY_FIXED_DATE;
			_search_condition_button.setClickable(false);
		}
		else {
			_return_date.setVisibility(View.GONE);
			
			open_jaw.setBackgroundResource(R.drawable.booking_bt1_r_u);
			open_jaw.setTextColor(Util.getColorFromResourceId(getActivity(), R.drawable.bookingInputTextColorDefault));
			
			with_return.setBackgroundResource(R.drawable.booking_bt1_m_u);
			with_return.setTextColor(Util.getColorFromResourceId(getActivity(), R.drawable.bookingInputTextColorDefault));
			
			one_way.setBackgroundResource(R.drawable.booking_bt1_l_s);
			one_way.setTextColor(Color.WHITE);
			
			_openjaw_departure_label.setVisibility(View.GONE);
			_openjaw_return_label.setVisibility(View.GONE);
			
			_open_jaw_departure.setVisibility(View.GONE);
			_open_jaw_arrival.setVisibility(View.GONE);
			
			_search_condition_button.setClickable(true);
		}
	}
	
	/**
	 * Must run after the fields are assigned in onCreateView. It ends each trip-type handler with
	 * refreshContainsReturnState, which reads the flags those handlers just wrote.
	 */
	private void setListener(View view) {
		// Passenger selection gets the shared instance, so the counts chosen there feed
		// getPassengerCountString and getAdultCount here.
		_ticket.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Callback.onClick_ENTER(v);
				PageBookingSelectPassenger page = new PageBookingSelectPassenger();
				page.setDataInstance(getDataInstance());
				getNavigationController().pushPage(page);
				Callback.onClick_EXIT(v);
			}
		});
		//*******************************************************************************
		//-- SetOnClickListener for one_way
		//**********************************************************************************
		
		final Button one_way = (Button)view.findViewById(R.id.one_way);
		final Button with_return = (Button)view.findViewById(R.id.with_return);
		final Button open_jaw = (Button)view.findViewById(R.id.open_jaw);
		// When ojLinkValid() is false, the open-jaw button is disabled for the life of this view;
		// nothing shown here turns it back on.
		if (!getDataInstance().ojLinkValid()){
			open_jaw.setEnabled(false);
			open_jaw.setClickable(false);
		}
		// Each trip-type handler sets both flags before refreshing, because
		// refreshContainsReturnState chooses its branch from them. One-way clears openJaw too, so
		// a later return click can't land in the open-jaw branch.
		one_way.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Callback.onClick_ENTER(v);
				getDataInstance().setContainsReturn(false);
				getDataInstance().openJaw(false);
				refreshContainsReturnState(one_way, with_return, open_jaw);
				Callback.onClick_EXIT(v);
			}
		});
		
		//************************************************************************************
		//-- SetOnClickListener for with_return
		//**********************************************************************************
		with_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Callback.onClick_ENTER(v);
				getDataInstance().setContainsReturn(true);
				getDataInstance().openJaw(false);
				refreshContainsReturnState(one_way, with_return, open_jaw);
				Callback.onClick_EXIT(v);
			}
		});
		
		//************************************************************************************
		//-- SetOnClickListener for open_jaw
		//**********************************************************************************
		open_jaw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Callback.onClick_ENTER(v);
				getDataInstance().setContainsReturn(true);
				getDataInstance().openJaw(true);
				refreshContainsReturnState(one_way, with_return, open_jaw);
				Callback.onClick_EXIT(v);
			}
		});
		
		// The language code is compared, ignoring case, with Locale's toString forms "ja" and
		// "en_US". Those two get 10sp open-jaw text and every other language gets 15sp.
		String language = AppLanguage.getSystemLanguageCode(getActivity());
		if (!language.equalsIgnoreCase(Locale.JAPANESE.toString()) && !language.equalsIgnoreCase(Locale.US.toString())) {
			open_jaw.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		}
		else {
			open_jaw.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		}
		
		// Paints the initial trip-type state so the buttons match the instance before any tap.
		refreshContainsReturnState(one_way, with_return, open_jaw);
		
		///////////////////////////////////////////////////////////////////////////
		//////////////////////// 出發機場////////////////////////////////
		///////////////////////////////////////////////////////////////////////////
		
		_departure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Callback.onClick_ENTER(v);
				// Departure opens the airport picker at once with no prior network call. The
				// picked code comes back through onActivityResult under REQUEST_DEP.
				Intent intent = new Intent(getActivity(), AirportSelectorPage.class);
				Bundle bundle = new Bundle();
				bundle.putInt("datasource", 2);
				bundle.putString("title", PageBookingPortal.this.getString(R.string.mobile_booking));
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_DEP);
				Callback.onClick_EXIT(v);
			}
		});
		
		
		///////////////////////////////////////////////////////////////////////////
		//////////////////////// 抵達機場////////////////////////////////
		///////////////////////////////////////////////////////////////////////////
		
		_arrival.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Callback.onClick_ENTER(v);
				// Arrival stations depend on the chosen departure, so a tap with a blank departure
				// code does nothing; loadArrStn fetches the list and then opens the picker.
				if (getDataInstance().getDepartureAirportCode() != null && getDataInstance().getDepartureAirportCode().trim().length() != 0) {
					loadArrStn(REQUEST_ARR);
				}
				Callback.onClick_EXIT(v);
			}
		});

		//////////////OPENJAW DEPARTURE//////////////////////////
		_open_jaw_departure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Callback.onClick_ENTER(v);
				// The open-jaw departure list is fetched by the first leg's arrival code, so that
				// code must be set first.
				if (getDataInstance().getArrivalAirportCode() != null && getDataInstance().getArrivalAirportCode().trim().length() != 0) {
					loadGroupStn();
				}
				Callback.onClick_EXIT(v);
			}
		});
		
		/////////////OPENJAW ARRIVAL/////////////////////////
		_open_jaw_arrival.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Callback.onClick_ENTER(v);
				// The open-jaw arrival list needs the open-jaw departure code, and loadArrStn also
				// passes the main departure code for this request.
				if (getDataInstance().getOpenJawDepartureAirportCode() != null && getDataInstance().getOpenJawDepartureAirportCode().trim().length() != 0) {
					loadArrStn(REQUEST_OPEN_JAW_ARR);
				}
				Callback.onClick_EXIT(v);
			}
		});
		
		
		// Label order must stay aligned with the codes in the dialog handler: index 0 to Y, 1 to
		// W, 2 to C, 3 to F.
		final String[] display_salutation = {
				getString(R.string.cabin_class_y),
				getString(R.string.cabin_class_w),
				getString(R.string.cabin_class_c),
				getString(R.string.cabin_class_f)
			};
		
		
		/////////////CABIN CLASS/////////////////////////
		_cabin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Callback.onClick_ENTER(v);
				AlertDialog.Builder builder = new AlertDialog.Builder(PageBookingPortal.this.getActivity());
				
			
				builder.setItems(display_salutation, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Any index outside 0 to 3 leaves the cabin unchanged. The button text is
						// refreshed from getCabin() right away, but its colour changes only on the
						// next loadDataFromInstance.
						if (0 == which) {
							PageBookingPortal.this.getDataInstance().setCabin("Y");
						}
						else if (1 == which) {
							PageBookingPortal.this.getDataInstance().setCabin("W");
						}
						else if (2 == which) {
							PageBookingPortal.this.getDataInstance().setCabin("C");
						}
						else if (3 == which) {
							PageBookingPortal.this.getDataInstance().setCabin("F");
						}
						
						
						PageBookingPortal.this._cabin.setText(PageBookingPortal.this.getCabin());
					}
				});
				
				builder.show();
				Callback.onClick_EXIT(v);
			}
		});
		

		/////////////search condition/////////////////////////
		Button search_condition_button = (Button)view.findViewById(R.id.search_condition);
		// Looks up the same view as _search_condition_button. The dialog index is stored as the
		// search method as-is, which is why the SEARCH_BY_* values equal the item positions.
		search_condition_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Callback.onClick_ENTER(v);
				AlertDialog.Builder builder = new AlertDialog.Builder(PageBookingPortal.this.getActivity());
				
				String search_by_flight_title = getString(R.string.search_by_flight);
				String search_by_fixed_flight_title = getString(R.string.search_by_fixed_date);
				String search_by_date_title = getString(R.string.search_by_date);
				
				String[] items = {search_by_flight_title, search_by_fixed_flight_title, search_by_date_title};
				
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						PageBookingPortal.this._search_method = which;
						reloadSearchMethodButton();
					}
				});
				
				AlertDialog alert = builder.create();
				alert.show();
				Callback.onClick_EXIT(v);
			}
		});
		
		Button privacy_security_term = (Button)view.findViewById(R.id.privacy_security_term);
		privacy_security_term.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Callback.onClick_ENTER(v);
				// Online, the terms load from a URL in a web page. Offline, a bundled raw text is
				// shown instead, chosen by language. In both cases the confirm action pops the
				// page.
				if (NetworkUtil.checkInternetConnection(PageBookingPortal.this.getActivity())) {
					PageWebNotice page = new PageWebNotice();
					page.setTitleLabel(PageBookingPortal.this.getActivity().getString(R.string.notice_title));
					
					page.setConfirm(PageBookingPortal.this.getActivity().getString(R.string.agree));
					page.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Callback.onClick_ENTER(v);
							getNavigationController().popPage();
							Callback.onClick_EXIT(v);
						}
					});				
					
					page.setNoteURL(PageBookingPortal.this.getActivity().getString(R.string.privacy_security_term_url));
					getNavigationController().pushPage(page);
				}
				else {
					PageNotice page = new PageNotice();
					page.setTitleLabel(PageBookingPortal.this.getActivity().getString(R.string.notice_title));
					
					page.setConfirm(PageBookingPortal.this.getActivity().getString(R.string.agree));
					page.setOnClickListener(new Runnable() {
						@Override
						public void run() {
							getNavigationController().popPage();
						}
					});				
					
					String language = AppLanguage.getSystemLanguageCode(PageBookingPortal.this.getActivity());
					// Only Traditional Chinese, Simplified Chinese, Japanese and US English have
					// bundled texts; for any other language code no note is set before the page is
					// pushed.
					if (language.equalsIgnoreCase(Locale.TRADITIONAL_CHINESE.toString())) {
						page.setNote(R.raw.privacy_security_term_tw);
					}
					else if (language.equalsIgnoreCase(Locale.SIMPLIFIED_CHINESE.toString())) {
						page.setNote(R.raw.privacy_security_term_cn);
					}
					else if (language.equalsIgnoreCase(Locale.JAPANESE.toString())) {
						page.setNote(R.raw.privacy_security_term_jp);
					}
					else if (language.equalsIgnoreCase(Locale.US.toString())) {
						page.setNote(R.raw.privacy_security_term_en);
					}
					
					getNavigationController().pushPage(page);
				}
				Callback.onClick_EXIT(v);
			}
		});
		
		// close the page
		web_viewclose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Callback.onClick_ENTER(v);
				// Finishes the whole hosting activity, not just this page, so every page on this
				// navigation stack closes with it.
				getActivity().finish();
				Callback.onClick_EXIT(v);
			}
		});		
	}
	
	@Override
	public void onRefreshPage() {
	}
	
	@Override
	public void onRestorePage() {
		// Restoring only re-syncs the return tile's visibility; the labels are refreshed by
		// loadDataFromInstance on resume or unhide.
		if (getDataInstance().getContainsReturn()) {
			_return_date.setVisibility(View.VISIBLE);				
		}
		else {
			_return_date.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onPageClosed() {
		// Resets only the stored method; the button text keeps its old label until
		// reloadSearchMethodButton runs.
		_search_method = SEARCH_BY_FLIGHT;
	}
	
	private void reloadSearchMethodButton() {
		// Values other than SEARCH_BY_FIXED_DATE and SEARCH_BY_DATE show the by-flight label.
		switch (_search_method) {
		case SEARCH_BY_FIXED_DATE:
			_search_condition_button.setText(R.string.search_by_fixed_date);
			break;
		case SEARCH_BY_DATE:
			_search_condition_button.setText(R.string.search_by_date);
			break;
		case SEARCH_BY_FLIGHT:
		default:
			_search_condition_button.setText(R.string.search_by_flight);
			break;
		}
	}
	
	private void loadDepStn(final int request_code) {
		final TimeTableService service = new TimeTableService();
		
		AsyncTask<String, String, Map<String, Object>> task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> result_obj = service.getTimeTableStn(PageBookingPortal.this.getActivity(), AppLanguage.getLanguageCodeType1(PageBookingPortal.this.getActivity()), "DEP", "");
				
				return result_obj;
			}
			
			@Override
			protected void onPostExecute(Map<String, Object> result_obj) {
				super.onPostExecute(result_obj);
				
				if (!service.isCanceled()) {
					getDialogManager().hideProgressDialog();
					
					if (result_obj != null) {
						boolean result = (Boolean)result_obj.get("result");
						if (result) {
							Intent intent = new Intent(getActivity(), AirportSelectorPage.class);
							Bundle bundle = new Bundle();
							bundle.putInt("datasource", 0);
							bundle.putString("title", PageBookingPortal.this.getString(R.string.mobile_booking));
							intent.putExtras(bundle);
							startActivityForResult(intent, request_code);
						}
						else {
							String error_message = (String)result_obj.get("error_message");
							getDialogManager().alertErrorMessage(error_message);
						}
					}
				}
			}
		};
		
		
		getDialogManager().showProgressDialog(getString(R.string.alert_message_loging), true, new Runnable() {
			@Override
			public void run() {
				service.cancel();
			}
		});
		
		task.execute("");
	}
	
	/**
	 * The request code picks both the query and the picker source. REQUEST_OPEN_JAW_ARR asks
	 * getFinalStn with the open-jaw departure and the main departure, and anything else asks
	 * getAvailableStn for "ARR" from the main departure. The code is then passed to
	 * startActivityForResult, so onActivityResult stores the pick in the right field.
	 */
	private void loadArrStn(final int request_code) {
		final MobileBookingService service = new MobileBookingService();
		
		AsyncTask<String, String, Map<String, Object>> task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> result_obj = null;	
				if (REQUEST_OPEN_JAW_ARR == request_code) {
					result_obj = service.getFinalStn(PageBookingPortal.this.getActivity(), AppLanguage.getLanguageCodeType1(PageBookingPortal.this.getActivity()), getDataInstance().getOpenJawDepartureAirportCode(), getDataInstance().getDepartureAirportCode());
				}
				else {
					result_obj = service.getAvailableStn(PageBookingPortal.this.getActivity(), AppLanguage.getLanguageCodeType1(PageBookingPortal.this.getActivity()), "ARR", getDataInstance().getDepartureAirportCode());
				}
				return result_obj;
			}
			
			@Override
			protected void onPostExecute(Map<String, Object> result_obj) {
				super.onPostExecute(result_obj);
				
				// After the service has been cancelled, the result is dropped without touching the
				// dialog. A null result map hides the progress dialog and shows no message.
				if (!service.isCanceled()) {
					getDialogManager().hideProgressDialog();
					
					if (result_obj != null) {
						// The map must hold a Boolean under "result"; on false, the
						// "error_message" entry is shown to the user.
						boolean result = (Boolean)result_obj.get("result");
						if (result) {
							Intent intent = new Intent(getActivity(), AirportSelectorPage.class);
							Bundle bundle = new Bundle();
							if (REQUEST_OPEN_JAW_ARR == request_code) {
								bundle.putInt("datasource", 5);
							}
							else {
								bundle.putInt("datasource", 3);
							}

							bundle.putString("title", PageBookingPortal.this.getString(R.string.mobile_booking));
							intent.putExtras(bundle);
							startActivityForResult(intent, request_code);
						}
						else {
							String error_message = (String)result_obj.get("error_message");
							getDialogManager().alertErrorMessage(error_message);
						}
					}
				}
			}
		};
		
		
		// The progress dialog is shown before the task starts, and cancelling it only flags the
		// service, which onPostExecute checks through isCanceled().
		getDialogManager().showProgressDialog(getString(R.string.alert_message_loging), true, new Runnable() {
			@Override
			public void run() {
				service.cancel();
			}
		});
		
		task.execute("");
	}
	
	/**
	 * Fetches the open-jaw departure candidates for the first leg's arrival code, then opens the
	 * picker with REQUEST_OPEN_JAW_DEP. It cancels and reports errors the same way as loadArrStn.
	 */
	private void loadGroupStn() {
		final MobileBookingService service = new MobileBookingService();
		
		AsyncTask<String, String, Map<String, Object>> task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> result_obj = service.getGroupStn(PageBookingPortal.this.getActivity(), AppLanguage.getLanguageCodeType1(PageBookingPortal.this.getActivity()), getDataInstance().getArrivalAirportCode());
				return result_obj;
			}
			
			@Override
			protected void onPostExecute(Map<String, Object> result_obj) {
				super.onPostExecute(result_obj);
				
				if (!service.isCanceled()) {
					getDialogManager().hideProgressDialog();
					
					if (result_obj != null) {
						boolean result = (Boolean)result_obj.get("result");
						if (result) {
							Intent intent = new Intent(getActivity(), AirportSelectorPage.class);
							Bundle bundle = new Bundle();
							bundle.putInt("datasource", 4);
							bundle.putString("title", PageBookingPortal.this.getString(R.string.mobile_booking));
							intent.putExtras(bundle);
							startActivityForResult(intent, REQUEST_OPEN_JAW_DEP);
						}
						else {
							String error_message = (String)result_obj.get("error_message");
							getDialogManager().alertErrorMessage(error_message);
						}
					}
				}
			}
		};
		
		
		getDialogManager().showProgressDialog(getString(R.string.alert_message_loging), true, new Runnable() {
			@Override
			public void run() {
				service.cancel();
			}
		});
		
		task.execute("");
	}
	
	@Override
	protected void onTitlebarRightItemClicked(String item_id) {				
		super.onTitlebarRightItemClicked(item_id);
		
		// Every missing item adds its own line to the message, and the search starts only when
		// none is missing. For example, no departure and zero adults gives not_completed followed
		// by "\n" plus err_1 and "\n" plus err_3. The open-jaw airports reuse err_1 and err_2.
		CAOrderTicketInstance data_instance = getDataInstance();
		if (data_instance != null) {
			StringBuilder builder = new StringBuilder();
			
			// Departure and arrival are checked through the display getters of this page, while
			// dates and adult count are read from the instance directly.
			String departure_airport_code = getDeparture();
			if ((departure_airport_code == null || departure_airport_code.length() == 0)) {
				builder.append("\n" + getString(R.string.mobile_booking_main_err_1));
			}
			
			String arrival_airport_code = getArrival();
			if (arrival_airport_code == null || arrival_airport_code.length() == 0) {
				builder.append("\n" + getString(R.string.mobile_booking_main_err_2));
			}
			
			// Only the adult count is checked; a zero count blocks the search whatever other
			// passengers were chosen.
			if (data_instance.getAdultCount() == 0) {
				builder.append("\n" + getString(R.string.mobile_booking_main_err_3));
			}
			
			String departure_date = data_instance.getDepartureDate();
			if (departure_date == null || departure_date.length() == 0) {
				builder.append("\n" + getString(R.string.mobile_booking_main_err_4));
			}
			
			String return_date = data_instance.getReturnDate();
			if (data_instance.getContainsReturn()) {
				if (return_date == null || return_date.length() == 0) {
					builder.append("\n" + getString(R.string.mobile_booking_main_err_5));
				}
			}
			
			if (data_instance.getContainsReturn() && data_instance.openJaw()) {
				String open_jaw_departure_code = getOpenJawDeparture();
				if (open_jaw_departure_code == null || open_jaw_departure_code.length() == 0) {
					builder.append("\n" + getString(R.string.mobile_booking_main_err_1));
				}
				String open_jaw_arrival_code = getOpenJawArrival();
				if (open_jaw_arrival_code == null || open_jaw_arrival_code.length() == 0) {
					builder.append("\n" + getString(R.string.mobile_booking_main_err_2));
				}
			}
			
			if (builder.length() > 0) {
				String err_message = getString(R.string.mobile_booking_main_not_completed) + builder.toString();
				getDialogManager().alertErrorMessage(err_message);
			}
			else {		
				final MobileBookingService service = new MobileBookingService();
				AsyncTask<String, String, HashMap<String, Object>> task = new AsyncTask<String, String, HashMap<String, Object>>() {
					
					@Override
					protected HashMap<String, Object> doInBackground(String... params) {
						HashMap<String, Object> result_obj;
						// clone data instance
						service.setData((CAOrderTicketInstance)getDataInstance().clone());
						
						// Maps the form's method to a service call. By flight calls getFltList
						// with the flight rule, fixed date calls getOnewayOnewayPriceByFlt with
						// the date rule, and any other value calls getOneWayOneWayCalendar with
						// the date rule.
						if (_search_method == SEARCH_BY_FLIGHT) {
							DebugLogger.println("SEARCH_BY_FLIGHT");
							service.getData().setSearchRule(SERVICE_SEARCH_BY_FLIGHT);
							result_obj = service.getFltList(getActivity());
						}
						else if (_search_method == SEARCH_BY_FIXED_DATE) {
							DebugLogger.println("SEARCH_BY_FIXED_DATE");
							service.getData().setSearchRule(SERVICE_SEARCH_BY_DATE);
							result_obj = service.getOnewayOnewayPriceByFlt(getActivity(), false);
						}
						else {
							DebugLogger.println("SEARCH_BY_DATE");
							service.getData().setSearchRule(SERVICE_SEARCH_BY_DATE);
							result_obj = service.getOneWayOneWayCalendar(getActivity());
						}
						
						return result_obj;
					}
					
					@Override
					protected void onPostExecute(HashMap<String, Object> result_obj) {
						super.onPostExecute(result_obj);
						
						if (!service.isCanceled()) {
							getDialogManager().hideProgressDialog();
							
							if (result_obj != null) {
								// Reads "result" through toString and parseBoolean, so a Boolean
								// or a "true" string both count as success.
								boolean result = Boolean.parseBoolean(result_obj.get("result").toString());
								if (result) {
									if (_search_method == SEARCH_BY_FLIGHT) {
									}
									
									// The controller receives the method and the searched clone;
									// its result returns under REQUEST_NEXT, which has no case in
									// onActivityResult.
									Intent intent = new Intent(getActivity(), PageBookingController.class);
									Bundle bundle = new Bundle();
									bundle.putInt("SEARCH_METHOD", _search_method);
									bundle.putSerializable("CAOrderTicketInstance", service.getData());
									intent.putExtras(bundle);
									startActivityForResult(intent, REQUEST_NEXT);
								}
								else {
									// A failure shows the service's "ErrMsg" when present and the
									// generic unknown message when it is absent. Unlike the
									// station loaders, a null result map here also shows that
									// generic message.
									if (result_obj.get("ErrMsg")!=null){
										getDialogManager().alertErrorMessage(result_obj.get("ErrMsg").toString());
									}else{
										getDialogManager().alertErrorMessage(getActivity().getString(R.string.unknown_msg));
									}
								}
							}else{
								getDialogManager().alertErrorMessage(getActivity().getString(R.string.unknown_msg));
							}
						}
					}
				};
				
				// Shown before execute; cancelling flags the service so onPostExecute skips both
				// hiding the dialog and navigating.
				getDialogManager().showProgressDialog(getString(R.string.alert_message_loging), true, new Runnable() {
					
					@Override
					public void run() {
						service.cancel();
					}
				});
				
				task.execute("");
			}
			
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every case acts only on RESULT_OK and reads the code from the "selected_stncode" extra.
		// The screen is redrawn afterwards in onResume, which runs once the picker has returned.
		switch (requestCode) {
		case REQUEST_DEP:
			if (resultCode == Activity.RESULT_OK) {
				String selected_stncode = data.getExtras().getString("selected_stncode");
				// The arrival is cleared unless the new departure equals the old one, ignoring
				// case. For example, with departure A, picking A again keeps the arrival, while
				// picking B sets the arrival to null, because arrivals were fetched for the old
				// departure.
				boolean force_clean_arr_stn = true;
				
				if (getDataInstance().getDepartureAirportCode() != null) {
					if (getDataInstance().getDepartureAirportCode().equalsIgnoreCase(selected_stncode)) {
						force_clean_arr_stn = false;
					}
				}
				
				getDataInstance().setDepartureAirportCode(selected_stncode);
				if (force_clean_arr_stn) {
					getDataInstance().setArrivalAirportCode(null);
				}
			}
			
			break;
		case REQUEST_ARR:
			if (resultCode == Activity.RESULT_OK) {
				String selected_stncode = data.getExtras().getString("selected_stncode");

				getDataInstance().setArrivalAirportCode(selected_stncode);
			}
			
			break;
		case REQUEST_OPEN_JAW_DEP:
			if (resultCode == Activity.RESULT_OK) {
				String selected_stncode = data.getExtras().getString("selected_stncode");
				// Same rule for the open-jaw pair: a changed open-jaw departure clears the
				// open-jaw arrival, since that list depends on it.
				boolean force_clean_arr_stn = true;
				
				if (getDataInstance().getOpenJawDepartureAirportCode() != null) {
					if (getDataInstance().getOpenJawDepartureAirportCode().equalsIgnoreCase(selected_stncode)) {
						force_clean_arr_stn = false;
					}
				}
				
				getDataInstance().setOpenJawDepartureAirportCode(selected_stncode);
				if (force_clean_arr_stn) {
					getDataInstance().setOpenJawArrivalAirportCode(null);
				}
			}
			
			break;
		case REQUEST_OPEN_JAW_ARR:
			if (resultCode == Activity.RESULT_OK) {
				String selected_stncode = data.getExtras().getString("selected_stncode");

				getDataInstance().setOpenJawArrivalAirportCode(selected_stncode);
			}
			
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Redraws from the instance every time the page resumes, which also shows codes stored by
		// onActivityResult.
		loadDataFromInstance();
	}

}
