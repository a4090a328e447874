/*
 * Shows the details of one flight search result as a list: a header row with date and route, a
 * notification card, an add-to-my-flight row, and one detail row for each flight leg held in
 * _list_data. Callers pass the result node and the search fields through setData before the view
 * is built, and the saved instance state carries them across recreation. On every getView the
 * adapter reads _list_data, and rows 1 and 2 also query FlightSubscriberTable using a key built
 * from the first leg and the page's stations. Confirming the add row runs doSubscribe, which
 * writes a local row, refreshes the list, sends the subscription on a background thread and opens
 * a web dialog. The reload title-bar button runs the flight search again with the stored fields
 * and replaces _list_data.
 */
package com.zalteno.miletra.apps;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miletra.cimobile.defs.SetWebview;
import com.miletra.cimobile.service.FlightStatusService;
import com.miletra.cimobile.service.FlightSubscriberService;
import com.miletra.cimobile.utils.DebugLogger;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppBarButtonItem;
import com.zalteno.app.AppNavigationPage;
import com.zalteno.cps.AppService;
import com.zalteno.database.FlightSubscriberTable;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.util.DataUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class FlightStatusDetailPage extends AppNavigationPage {
	public static final String TAG = "FLightStatusDetailPage";
	/**
	 * Node whose children are the flight legs; list position 3 and above maps to child position -
	 * 3, and null leaves only the three fixed rows.
	 */
	EmsNode _list_data = null;
	String _search_function;
	String _aircd;
	String _fltno;
	String _dep_stn;
	String _arr_stn;
	String _flight_date;
	/**
	 * "1" makes the header date come from the first leg's ETD, and any other value uses the last
	 * leg's ETA; the value also becomes the first part of the subscriber id.
	 */
	String _date_option;
	String _stn_option;
	boolean _notification_open = true;
	
	/**
	 * Stores the references as given and does no checking; it must run before onCreateView,
	 * because the adapter reads these fields every time it binds a row.
	 */
	public void setData(EmsNode aListData, String aSearchFunction, String aAircd, String aFltno, String aDepStn, String aArrStn, String aFlightDate, String aDateOption, String aStnOption) {
		_list_data = aListData;
		_search_function = aSearchFunction;
		_aircd = aAircd;
		_fltno = aFltno;
		_dep_stn = aDepStn;
		_arr_stn = aArrStn;
		_flight_date = aFlightDate;
		_date_option = aDateOption;
		_stn_option = aStnOption;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores state only when the page is recreated; each key must match the one written in
		// onSaveInstanceState character for character, or the field comes back null.
		if (savedInstanceState != null) {
			_search_function = savedInstanceState.getString("search_fucntion");
			_aircd = savedInstanceState.getString("aircd");
			_fltno = savedInstanceState.getString("fltno");
			_dep_stn = savedInstanceState.getString("dep_stn");
			_arr_stn = savedInstanceState.getString("arr_stn");
			_flight_date = savedInstanceState.getString("flight_date");
			_date_option = savedInstanceState.getString("date_option");
			_stn_option = savedInstanceState.getString("stn_option");
			_notification_open = savedInstanceState.getBoolean("notification_open");
			_list_data = (EmsNode)savedInstanceState.getSerializable("list_data");
		}		
		setTitle(R.string.page_filght_dynamics_tital);
		// The id "reload" is the value onTitlebarRightItemClicked compares against to start
		// reload().
		AppBarButtonItem reload = new AppBarButtonItem();
        reload.id = "reload";
        reload.textStringId = R.string.command_reload;
        setTitlebarRightItem(reload);
	}

	@Override
    public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("service_result", _list_data);
		outState.putString("search_fucntion", _search_function);
		outState.putString("aircd", _aircd);
		outState.putString("fltno", _fltno);
		outState.putString("dep_stn", _dep_stn);
		outState.putString("arr_stn", _arr_stn);
		outState.putString("flight_date", _flight_date);
		outState.putString("date_option", _date_option);
		outState.putString("stn_option", _stn_option);
		outState.putBoolean("notification_open", _notification_open);
		outState.putSerializable("list_data", _list_data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The adapter and the click listener are field initializers, so they already exist by the
		// time the ListView is wired here.
		View view = inflater.inflate(R.layout.time_table_search_result, container, false);
		ListView lv = (ListView)view.findViewById(R.id.list_view);
		lv.setAdapter(_list_adapter);
		lv.setOnItemClickListener(_list_onclick_listener);
		
		return view;
	}

	/**
	 * Rows 0 to 2 are fixed (header, notification card, add-to-my-flight) and the legs follow
	 * them; with two legs, getCount is 5 and positions 3 and 4 show child 0 and child 1.
	 */
	BaseAdapter _list_adapter = new BaseAdapter() {
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			DebugLogger.println(TAG, "[notifyDataSetChanged] is called.");
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public EmsNode getItem(int position) {
			// Fixed rows have no backing node, so only positions 3 and up return a leg.
			return position > 2 ? _list_data.getChild(position - 3) : null;
		}

		@Override
		public int getCount() {
			return _list_data == null ? 3 : _list_data.getChildSize() + 3;
		}
		
		@Override
		public int getViewTypeCount() {
			// Separate view types stop ListView from handing one row kind's recycled view to
			// another kind; rows 1 and 2 still inflate a fresh view on every call.
			return 4;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Position 0, 1 and 2 each get their own type, and every position from 3 up shares
			// type 3.
			return position == 0 ? 0 : (position == 1 ? 1 : (position == 2 ? 2 : 3));
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DebugLogger.println(TAG, "[getView] is called.");
			int type = getItemViewType(position);
			if (type == 0) {
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.time_table_info_view, parent, false);
				}
				TextView year_label = (TextView)convertView.findViewById(R.id.year_label);
				TextView month_day_label = (TextView)convertView.findViewById(R.id.month_day_label);
				TextView departure_label = (TextView)convertView.findViewById(R.id.departure_label);
				TextView arrival_label = (TextView)convertView.findViewById(R.id.arrival_label);
				
				String year = "";
				String month_day = "";
				String dep_std_date = "";
				String dep_stn = "";
				String dep_stn_name = "";
				String arr_stn = "";
				String arr_stn_name = "";
				EmsNode first_item = _list_data;
				if (first_item != null) {
					EmsNode first_flight = first_item.getFirstChild();
					EmsNode last_flight = first_item.getLastChild();
					// Timestamps are sliced by fixed positions: characters 0-9 are the yyyy-MM-dd
					// date and 11-15 are HH:mm, so a shorter value makes substring throw.
					dep_std_date = (_date_option.equals("1")) ? first_flight.getAttribute("ETD").substring(0, 10) : last_flight.getAttribute("ETA").substring(0, 10);
					dep_stn = first_flight.getAttribute("DepStnCode");
					dep_stn_name = first_flight.getAttribute("DepStnDesc");
					arr_stn = last_flight.getAttribute("ArvStnCode");
					arr_stn_name = last_flight.getAttribute("ArvStnDesc");
				}
				// A yyyy-MM-dd string splits into year "yyyy" and "MM/dd"; any other length leaves
				// both labels blank.
				if (dep_std_date != null && dep_std_date.length() == 10) {
					year = dep_std_date.substring(0, 4);
					month_day = dep_std_date.substring(5).replace("-", "/");
				}
				year_label.setText(year);
				month_day_label.setText(month_day);
				
				// Puts the station name first and then its code; when _list_data is null both
				// parts are empty and the label shows a single space.
				String departure = String.format("%s %s", dep_stn_name, dep_stn);
				String arrival = String.format("%s %s", arr_stn_name, arr_stn);
				departure_label.setText(departure);
				arrival_label.setText(arrival);
			}
			else if (type == 1) { // 服務管理通知訊息（ATCI）
				// 取出通知資訊
				String flight_date =_list_data.getFirstChild().getAttribute("ETD").substring(0,10) + " " +
						_list_data.getFirstChild().getAttribute("ETD").substring(11,16).replace("-", "/");
				// Together with the date built above (ETD date, a space, then ETD HH:mm), the
				// carrier plus flight number and the page's stations form the lookup key; row 2
				// builds the same key for its subscription check.
				String flight_no = _list_data.getFirstChild().getAttribute("Carrier") + _list_data.getFirstChild().getAttribute("FltNumber");
				FlightSubscriberTable table = new FlightSubscriberTable(getActivity());
				
				ContentValues notification = table.loadNotification(getActivity(), flight_date, flight_no, _dep_stn, _arr_stn);
				// The table is closed as soon as the single read is done, before any view work.
				table.close();
				{
					LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// convertView is not reused here: a recycled row of this type may be the bare
					// hidden View from the null branch, and that View has none of the card's
					// children.
					convertView = inflater.inflate(R.layout.flight_status_notification, parent, false);
					JSONObject notificaiton_content = new JSONObject();
					if(notification == null )
					{
						// With no stored notification, the inflated card is replaced by an empty
						// GONE View, so no card appears.
						convertView = new View(getActivity());
						convertView.setVisibility(View.GONE);
					}
					else
					{						
						String messageContent ="";
						try 
						{							
							messageContent = notification.get("message_content").toString();
							// The stored message content is decoded, with the scheme PollingTask
							// received it in, before it is parsed as JSON. The card fields come from
							// its "form_data" object.
							String decryptMessageContent = DataUtil.dataDecode(messageContent);
							JSONObject notificationContent    = new JSONObject(decryptMessageContent);
							notificaiton_content    = notificationContent.getJSONObject("form_data");								
							
							TextView     notification_title = (TextView)convertView.findViewById(R.id.notification_title);
							// "TIM" and "CNL" each select their own title, and any other value,
							// including an unknown one, falls back to the rin_message text.
							String notificationType    = notificaiton_content.getString("notification_type");
							String notificationTitle   = "";
							if(notificationType.equals("TIM"))
								notificationTitle = getString(R.string.tim_message);		
							else 
								if(notificationType.equals("CNL"))
								notificationTitle = getString(R.string.cnl_message);
							else
								notificationTitle = getString(R.string.rin_message);			
							notification_title.setText(notificationTitle);
							TextView     flight_number      = (TextView)convertView.findViewById(R.id.notification_flight_number);
							flight_number.setText(notificaiton_content.getString("flight_no"));
							TextView     description        = (TextView)convertView.findViewById(R.id.notification_description);
							description.setText(notificaiton_content.getString("description"));
						}
						catch (JSONException e) 
						{
							// A JSON failure (a malformed payload or a missing key) is only
							// printed; the fields set before the failure keep their text and the
							// rest keep the layout's defaults.
							e.printStackTrace();
						}											
						// The card is made visible even when parsing failed above.
						convertView.setVisibility(View.VISIBLE);								
						
					}
							
				}				
			}
            else if (type == 2) {
                // 取出訂閱資訊
                String flight_date =_list_data.getFirstChild().getAttribute("ETD").substring(0,10) + " " +
                        _list_data.getFirstChild().getAttribute("ETD").substring(11,16).replace("-", "/");
                String flight_no = _list_data.getFirstChild().getAttribute("Carrier") + _list_data.getFirstChild().getAttribute("FltNumber");
                FlightSubscriberTable table = new FlightSubscriberTable(getActivity());
                // A flight that is already subscribed gets an empty GONE FrameLayout instead of
                // the add button.
                boolean is_subscribed = table.isSubScribed(getActivity(), flight_date, flight_no, _dep_stn, _arr_stn);
                table.close();
                if (is_subscribed) {
                    convertView = new FrameLayout(getActivity());
                    convertView.setVisibility(View.GONE);
                }
                else {
                    LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.flight_status_my_flight, parent, false);
                    convertView.setVisibility(View.VISIBLE);

                    // Switches the icon and background to the pressed drawables on down and move,
                    // and restores them on any other action, such as up or cancel.
                    convertView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent evt) {
                            View flight_travel_management_button_l = v.findViewById(R.id.flight_travel_management_button_l);
                            switch (evt.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                case MotionEvent.ACTION_MOVE:
                                    ((ImageView) v.findViewById(R.id.flight_travel_management_img)).setImageResource(R.drawable.joinmy_icon_put);
                                    flight_travel_management_button_l.setBackgroundResource(R.drawable.joinmy_2);
                                    // The 5dp top and bottom padding is set again after each
                                    // setBackgroundResource, because a background drawable with
                                    // its own padding can replace the view's padding; at density
                                    // 2.0 this comes to 10px.
                                    flight_travel_management_button_l.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 5, getResources().getDisplayMetrics()), 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 5, getResources().getDisplayMetrics()));

                                    break;
                                default:
                                    ((ImageView) v.findViewById(R.id.flight_travel_management_img)).setImageResource(R.drawable.joinmy_icon);
                                    flight_travel_management_button_l.setBackgroundResource(R.drawable.joinmy);
                                    flight_travel_management_button_l.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 5, getResources().getDisplayMetrics()), 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 5, getResources().getDisplayMetrics()));
                                    break;
                            }
                            // Returning false lets the event continue, so the click listener below
                            // still fires.
                            return false;
                        }
                    });

                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Callback.onClick_ENTER(arg0);
                            // Confirming runs doSubscribe on the UI thread, and the cancel choice
                            // has no action attached.
                            getDialogManager().alertConfirmMessage(
                                    null,
                                    getString(R.string.add_this_time_table_search_result_to_my_flight),
                                    getString(R.string.add_myflight_flight_status_dialog_yes),
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            doSubscribe();
                                        }
                                    },
                                    getString(R.string.command_cancel),
                                    null);
                            Callback.onClick_EXIT(arg0);
                        }
                    });
                }
            }
			else if (type == 3) {
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.app_departure_detail_item, parent, false);
				}
				// Position 3 and up maps to _list_data child position - 3, as defined in getItem.
				EmsNode flight = getItem(position);
				String airline_code = flight.getAttribute("Carrier");
				String fltno = flight.getAttribute("FltNumber");
				String dep_stn = flight.getAttribute("DepStnCode","");
				String dep_terminal = flight.getAttribute("DepTerminal","");
				String dep_stn_name = flight.getAttribute("DepStnDesc");
				String dep_std_date = flight.getAttribute("STD").substring(0, 10);
				String dep_std_time = flight.getAttribute("STD").substring(11, 16).replace("-", "/");
				String dep_etd_date = flight.getAttribute("ETD").substring(0, 10);
				String dep_etd_time = flight.getAttribute("ETD").substring(11, 16).replace("-", "/");
				// An actual time whose date part equals the placeholder date literal, or whose
				// time is 00:00, counts as not yet happened and becomes blank.
				String dep_act_date = flight.getAttribute("ATD","").substring(0, 10).equals("0001-01-01") ? "" : flight.getAttribute("ATD").substring(0, 10);
				String dep_act_time = flight.getAttribute("ATD","").substring(11, 16).equals("00:00") ? "" : flight.getAttribute("ATD").substring(11, 16);
				String arr_stn = flight.getAttribute("ArvStnCode","");
				String arr_stn_name = flight.getAttribute("ArvStnDesc");
				String arr_terminal = flight.getAttribute("ArvTerminal","");
				String arr_sta_date = flight.getAttribute("STA").substring(0, 10);
				String arr_sta_time = flight.getAttribute("STA").substring(11, 16).replace("-", "/");
				String arr_eta_date = flight.getAttribute("ETA").substring(0, 10);
				String arr_eta_time = flight.getAttribute("ETA").substring(11, 16).replace("-", "/");
				String arr_act_date = flight.getAttribute("ATA","").substring(0, 10).equals("0001-01-01") ? "" : flight.getAttribute("ATA").substring(0, 10);
				String arr_act_time = flight.getAttribute("ATA","").substring(11, 16).equals("00:00") ? "" : flight.getAttribute("ATA").substring(11, 16);
				String flight_status = flight.getAttribute("FlightStatus");
                String flight_status_code = flight.getAttribute("FlightStatusCode");
				// Once the actual date and time are both known, the estimate is cleared, so the
				// ETD panel shows the "- - : - -" placeholder next to the actual time.
				if (dep_act_date.trim().length() != 0 && dep_act_time.trim().length() != 0) {
					dep_etd_date = "";
					dep_etd_time = "";
				}
				if (arr_act_date.trim().length() != 0 && arr_act_time.trim().length() != 0) {
					arr_eta_date = "";
					arr_eta_time = "";
				}
				
				String time_str = "";
				String date_str = "";
				
				TextView flight_number_label = (TextView)convertView.findViewById(R.id.flight_number_label);
				flight_number_label.setText(airline_code + fltno);
                TextView status_label = (TextView)convertView.findViewById(R.id.flight_status_label);
                if(flight_status != null && flight_status.length() != 0) {
                    status_label.setVisibility(View.VISIBLE);
                    // The label reads as the status title text followed directly by the status and
                    // a closing ")".
                    status_label.setText(String.format("%s%s)", getString(R.string.flight_status_titel), flight_status));
                    // The first time a label is bound, its original ColorStateList is stored in
                    // its tag; recycled rows need it so that a label turned red for CNL can go
                    // back to its normal colors for another flight.
                    if (status_label.getTag() == null) {
                        status_label.setTag(status_label.getTextColors());
                    }
                    if (flight_status_code.equals("CNL")) {
                        status_label.setTextColor(Color.RED);
                    } else {
                        status_label.setTextColor((ColorStateList)status_label.getTag());
                    }
                } else {
                    status_label.setVisibility(View.GONE);
                }
				// 起飛時間
				View dep_view = convertView.findViewById(R.id.dep_view);
				// The departure block's three panels are, in order, STD, ETD and actual departure.
				View time_view_1 = dep_view.findViewById(R.id.time_view_1);
				View time_view_2 = dep_view.findViewById(R.id.time_view_2);
				View time_view_3 = dep_view.findViewById(R.id.time_view_3);
				// 起飛站
				View dep_station_view = convertView.findViewById(R.id.dep_station_view);
				TextView stn_name_label = (TextView)dep_station_view.findViewById(R.id.stn_name_label);
				// The terminal suffix is added only when a terminal is present; otherwise the
				// station name is followed by a single trailing space.
				String terminal_str = "";
				if (dep_terminal != null && dep_terminal.length() > 0)
					terminal_str = String.format(getString(R.string.departure_detail_item_terminal), dep_terminal);
				stn_name_label.setText(String.format("%s %s", dep_stn_name, terminal_str));
				
				// ETD/ATD

				time_str = fillTimeStr(dep_etd_time);
				// Empty values become the dash placeholder for the time and an empty date, so a
				// cleared estimate still renders a placeholder.
				date_str = fillDateStr(dep_etd_date);
				TextView title_label = (TextView)time_view_2.findViewById(R.id.title_label);
				TextView time_label = (TextView)time_view_2.findViewById(R.id.time_label);
				TextView date_label = (TextView)time_view_2.findViewById(R.id.date_label);
				title_label.setText(R.string.departure_detail_item_dep_etd);
				time_label.setText(time_str);
				date_label.setText(date_str);
				
				time_str = fillTimeStr(dep_act_time);
				date_str = fillDateStr(dep_act_date);
				title_label = (TextView)time_view_3.findViewById(R.id.title_label);
				time_label = (TextView)time_view_3.findViewById(R.id.time_label);
				date_label = (TextView)time_view_3.findViewById(R.id.date_label);
				title_label.setText(R.string.departure_detail_item_dep_act);
				time_label.setText(time_str);
				date_label.setText(date_str);
				
				
				// STD
				time_str = fillTimeStr(dep_std_time);
				date_str = fillDateStr(dep_std_date);
				title_label = (TextView)time_view_1.findViewById(R.id.title_label);
				time_label = (TextView)time_view_1.findViewById(R.id.time_label);
				date_label = (TextView)time_view_1.findViewById(R.id.date_label);
				title_label.setText(R.string.departure_detail_item_dep_std);
				time_label.setText(time_str);
				date_label.setText(date_str);
				
				
				// 抵達時間
				View arr_view = convertView.findViewById(R.id.arr_view);
				// The arrival block mirrors the departure one: panel 4 is STA, 5 is ETA and 6 is
				// actual arrival.
				View time_view_4 = arr_view.findViewById(R.id.time_view_4);
				View time_view_5 = arr_view.findViewById(R.id.time_view_5);
				View time_view_6 = arr_view.findViewById(R.id.time_view_6);
				View arr_station_view = convertView.findViewById(R.id.arr_station_view);
				stn_name_label = (TextView)arr_station_view.findViewById(R.id.stn_name_label);
				terminal_str = "";
				if (arr_terminal != null && arr_terminal.length() > 0)
					terminal_str = String.format(getString(R.string.departure_detail_item_terminal), arr_terminal);
				stn_name_label.setText(String.format("%s %s", arr_stn_name, terminal_str));
				
				
				// STA
				time_str = fillTimeStr(arr_sta_time);
				date_str = fillDateStr(arr_sta_date);
				title_label = (TextView)time_view_4.findViewById(R.id.title_label);
				time_label = (TextView)time_view_4.findViewById(R.id.time_label);
				date_label = (TextView)time_view_4.findViewById(R.id.date_label);
				title_label.setText(R.string.departure_detail_item_arr_sta);
				time_label.setText(time_str);
				date_label.setText(date_str);
				
				// ETA/ATA
				time_str = fillTimeStr(arr_eta_time);
				date_str = fillDateStr(arr_eta_date);
				title_label = (TextView)time_view_5.findViewById(R.id.title_label);
				time_label = (TextView)time_view_5.findViewById(R.id.time_label);
				date_label = (TextView)time_view_5.findViewById(R.id.date_label);
				title_label.setText(R.string.departure_detail_item_arr_eta);
				time_label.setText(time_str);
				date_label.setText(date_str);
				
				time_str = fillTimeStr(arr_act_time);
				date_str = fillDateStr(arr_act_date);
				title_label = (TextView)time_view_6.findViewById(R.id.title_label);
				time_label = (TextView)time_view_6.findViewById(R.id.time_label);
				date_label = (TextView)time_view_6.findViewById(R.id.date_label);
				title_label.setText(R.string.departure_detail_item_arr_act);
				time_label.setText(time_str);
				date_label.setText(date_str);
				
			}
			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			// Only rows 1 and 2 are enabled; the header and the leg rows cannot be selected or
			// clicked.
			return (position > 0 && position < 3);
		}
		
	};
	
	/**
	 * Clicks on row 2 are handled by the OnClickListener set on that row's view in getView.
	 */
	AdapterView.OnItemClickListener _list_onclick_listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
		}
	};
	/**
	 * Null or empty times show the dash placeholder so the panel keeps its shape, while empty
	 * dates stay blank.
	 */
	String fillTimeStr(String aStr) {
		if (aStr == null || aStr.length() == 0)
			return "- - : - -";
		return aStr;
	}
	String fillDateStr(String aStr) {
		if (aStr == null || aStr.length() == 0)
			return "";
		return aStr;
	}
	/**
	 * Reads the first and last legs of _list_data, so it needs at least one child; it runs only
	 * from the confirm dialog.
	 */
	private void doSubscribe() {
        // Replacing "T" with a space and keeping 16 characters turns yyyy-MM-ddTHH:mm... into
        // "yyyy-MM-dd HH:mm", the same string getView builds for its lookup key.
        String flight_date =_list_data.getFirstChild().getAttribute("ETD").replace("T", " ").substring(0,16);
        String arrival_date =_list_data.getLastChild().getAttribute("ETA").replace("T", " ").substring(0,16);
        String flight_no = _list_data.getFirstChild().getAttribute("Carrier") + _list_data.getFirstChild().getAttribute("FltNumber");
        // A fresh random UUID makes each subscriber id unique, even when the same flight is added
        // more than once.
        String aResultObj = UUID.randomUUID().toString();
        try {
	        FlightSubscriberTable table = new FlightSubscriberTable(getActivity());
            EmsNode first_flight = _list_data.getFirstChild();
            EmsNode last_flight = _list_data.getLastChild();
            String dep_stn_name = first_flight.getAttribute("DepStnDesc");
            String arr_stn_name = last_flight.getAttribute("ArvStnDesc");
            // The id has the form date option, UUID and search function joined by "-", for example
            // "1-<uuid>-<function>".
            String subscriber_id = _date_option + "-" + aResultObj + "-" + _search_function;
            boolean result;
            try {
                result = table.insert(subscriber_id, flight_date, flight_no, _dep_stn, dep_stn_name, _arr_stn,arr_stn_name, arrival_date);
            } finally {
                // The table is closed even when insert throws; the outer catch then reports the
                // failure.
                table.close();
            }
	        if(result) {
	        	DebugLogger.println(TAG, "[doSubscribe] notifyDataSetChanged.");
	            // Refreshing the list makes row 2 query the table again with the key that was just
	            // inserted.
	            _list_adapter.notifyDataSetChanged();
	            // The platform learns the subscription under the same id, which its flight messages
	            // carry back as message_id (see AckTask).
	            subscribe(subscriber_id, flight_date, flight_no, arrival_date);

	            // The web dialog opens only after a successful insert, and it opens without
	            // waiting for the remote call.
	            showAddAlertWeb();
	        }
	        else {
                getDialogManager().alertConfirmMessage(getString(R.string.add_myflight_subscribe_failed));
	        }
        }
        catch (Throwable aThrowable) {
        	// Any failure in building the fields or in the insert is logged and shown with the
        	// same failed-subscription dialog as a false insert result.
        	DebugLogger.println(TAG, aThrowable);
            getDialogManager().alertConfirmMessage(getString(R.string.add_myflight_subscribe_failed));
        }
	}
	/**
	 * The parameter map is built on the UI thread and then handed to a plain thread; the response
	 * is only logged, so the UI is not told whether the remote subscription succeeded.
	 */
	private void subscribe(String aSubscriberId, String aFlightDate, String aFlightNo, String aArrivalDate) {
		final AppService service = getService();
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("subscriber_id", aSubscriberId);
		parameters.put("flight_date", aFlightDate);
		parameters.put("flight_no", aFlightNo);
		parameters.put("departure_station", _dep_stn);
		parameters.put("arrival_station", _arr_stn);
		parameters.put("arrival_date", aArrivalDate);
		new Thread() {
			@Override
			public void run() {
				JSONObject response = FlightSubscriberService.subscribe(service, parameters);
				DebugLogger.println(TAG, "[subscribe] " + response);
			}
		}.start();
	}
	public void showAddAlertWeb() {
		// The dialog is built and shown each time this is called; nothing keeps a reference to it
		// after show().
		final Dialog dialog = new Dialog(getActivity(),R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.app_flight_dynamics_start_and_end_point_subweb);
		WindowManager.LayoutParams ps = new WindowManager.LayoutParams();
		ps.copyFrom(dialog.getWindow().getAttributes());
		// The dialog fills the screen. The other
		// window attributes come from the copy taken just before.
		ps.height = WindowManager.LayoutParams.MATCH_PARENT;
		ps.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(ps);
		WebView wv = (WebView)dialog.findViewById(R.id.subscribe_Web);
		new SetWebview(wv, "FlightStatusDetailPage_showAddAlertWeb", getActivity());
		dialog.show();
	}
	void reload() {
		// Each reload gets a new service instance, which the progress dialog's cancel action and
		// onPostExecute share through the final variable.
		final FlightStatusService service = new FlightStatusService();
		final String flght_date = _flight_date;
		final String search_function = _search_function;
		final String dep_station = _dep_stn;
		final String arr_station = _arr_stn;
		// The carrier and flight number come from the current first leg, so _list_data must hold
		// at least one child; the other search fields are copied into finals for the background
		// task.
		EmsNode first_flight = _list_data.getChild(0);
		final String aircd = first_flight.getAttribute("Carrier");
		final String fltno = first_flight.getAttribute("FltNumber");
		final String date_option = _date_option;
		final String stn_option = _stn_option;
		AsyncTask<String, String, Map<String, Object>> atask = new AsyncTask<String, String, Map<String, Object>>() {

            @Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> result = service.getFlightInfo(getActivity(), search_function, aircd, fltno, dep_station, arr_station, flght_date, date_option, stn_option, "0");
				return result;
			}

			@Override
			protected void onPostExecute(Map<String, Object> aResultObj) {
				super.onPostExecute(aResultObj);
				// After the user cancels through the progress dialog, the result is dropped and
				// the list is left as it was.
				if (!service.isCanceled()) {
                    getDialogManager().hideProgressDialog();
					if (aResultObj != null) {
						boolean result = (Boolean)aResultObj.get("result");
						if (result) {
							EmsNode service_result = (EmsNode)aResultObj.get("service_result");
							// An empty result keeps the old data, and a success replaces
							// _list_data with the result's first child, which then serves as the
							// new legs container.
							if (service_result.getChildSize() > 0) {
								_list_data = service_result.getChild(0);
								_list_adapter.notifyDataSetChanged();
							}
						}
						else {
							String error_message = (String)aResultObj.get("error_message");
                            // A false result shows the service's error_message text in an error
                            // dialog.
                            getDialogManager().alertErrorMessage(error_message);
						}
					}
				}
			}

		};
        // The progress dialog is shown before the task starts, so the hideProgressDialog call in
        // onPostExecute always comes after it; its cancel action calls service.cancel().
        getDialogManager().showProgressDialog(getString(R.string.alert_message_loging), true, new Runnable() {
            @Override
            public void run() {
                service.cancel();
            }
        });
		atask.execute(new String[]{""});
	}
	
	@Override
	protected void onTitlebarRightItemClicked(String aItemId) {
		// Only the "reload" id set in onCreate starts a reload; any other item id is ignored.
		if (aItemId.equals("reload")) {
			reload();
		}
	}
	
}
